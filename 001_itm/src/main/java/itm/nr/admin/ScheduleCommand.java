package itm.nr.admin;

import itm.nr.catalog.$253;

class ScheduleCommand
	extends $152
	implements $114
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

	
	
	public void $333
		(
		$165	cmd
		)
		{
		$1335	=	cmd;



		java.util.Vector	tokens		= cmd.$547();

		java.util.Date	findFirstDateDate;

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
			findFirstDateDate	= $222.
				$796 (
					(java.lang.String) tokens.elementAt(0)
				);

			interval		= Integer.parseInt ((String) tokens.elementAt(1));

			dbName		= (String) tokens.elementAt(2);
			}
		catch (java.lang.Exception _x)
			{
			$892
				(
				"1 Syntax Error"
				);

			return;
			}

		// Names of one character or less skip the existence check.
		if	( ( dbName.length() > 1 ) && 
		      ($253.	$925 ( dbName ) == null) ) 
			{
			$892 (
				"12 No such NRindex"
				);

			return;
			}


		if	(
			$293.
				$1075( interval ) == false
			)
				{
				$892 (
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

		allOptions	= $1335.$550();

		java.lang.String	endOfArgs;

		endOfArgs	= $165.$553();

		int s;

		// The search starts past the marker's own length, skipping a marker at the very start.
		// buildOptions keeps the marker it found.
		s = allOptions.indexOf (endOfArgs, endOfArgs.length() );

		if	( s < 0)
			{
			$892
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
				findFirstDateDate
				)
			)
			{
			$892
				(
				"31 Specified time has passed"
				);

			return;
			}


		$356.$1272
			(
			findFirstDateDate,
			buildOptions,
			interval,
			dbName
			);


		$892
			(
			"0 OK"
			);

		}
	}
