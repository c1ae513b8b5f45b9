package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

class ScheduleCommand
	extends ScheduleCommands
	implements AdminCommand
	{

	public ScheduleCommand
		(
		java.io.PrintStream	s
		)
		{
		
		super
			(
			s,
			0
			);
		}

	
	
	public void execute
		(
		Request	cmd
		)
		{
		request	=	cmd;



		java.util.Vector	tokens		= cmd.getArguments();

		java.util.Date	startDate;

		int			interval;

		java.lang.String	dbName;

		/*
			We break from
			the try block, if we there is a problem
			with options formation.
		*/
		try
			{
			// Expects a start date, an interval and a database name. A missing token or a parse
			// failure is a syntax error.
			startDate	= DateFormatter.
				parse (
					(java.lang.String) tokens.elementAt(0)
				);

			interval		= Integer.parseInt ((String) tokens.elementAt(1));

			dbName		= (String) tokens.elementAt(2);
			}
		catch (java.lang.Exception _x)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}

		// Names of one character or less skip the existence check.
		if	( ( dbName.length() > 1 ) && 
		      (DatabaseCatalog.	getPath ( dbName ) == null) ) 
			{
			replyStatus (
				"12 No such NRindex"
				);

			return;
			}


		if	(
			IndexEntry.
				isValidCode( interval ) == false
			)
				{
				replyStatus (
					"1 Syntax Error"
					);

				return;
				}


		/*
			Recover the remainder of the line.
			This is the options that might be supplied
			with build command.
		*/
		java.lang.String	allOptions;

		allOptions	= request.getLine();

		java.lang.String	endOfArgs;

		endOfArgs	= Request.getId();

		int s;

		// The search starts past the marker's own length, skipping a marker at the very start.
		// buildOptions keeps the marker it found.
		s = allOptions.indexOf (endOfArgs, endOfArgs.length() );

		if	( s < 0)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}

		java.lang.String buildOptions;

		buildOptions	= allOptions.substring(s);

		/*
			Are we already past the schedules start time?
		*/
		if	(
			( new java.util.Date () ).after
				(
				startDate
				)
			)
			{
			replyStatus
				(
				"31 Specified time has passed"
				);

			return;
			}


		Scheduler.add
			(
			startDate,
			buildOptions,
			interval,
			dbName
			);


		replyStatus
			(
			"0 OK"
			);

		}
	}
