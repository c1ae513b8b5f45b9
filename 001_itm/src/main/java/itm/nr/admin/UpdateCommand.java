package itm.nr.admin;

/**
 * Starts an index build in the single InversionAdmin thread slot. While that thread is alive, a
 * new build is refused.
 */
class UpdateCommand
	extends InversionAdmin
	implements AdminCommand
	{



	public UpdateCommand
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

		java.lang.String	dbName		= null;

		boolean activateOnSuccess = false;

		java.util.Vector	tokens		= cmd.getArguments();



		try{
			// A first token of "T" activates the index once built; any other value leaves it off. The
			// second token is the database name.
			if( ((java.lang.String) tokens.elementAt(0)).equals( "T") )
				activateOnSuccess = true;
			
			dbName	= (java.lang.String) tokens.elementAt(1);
		}
		catch (java.lang.ArrayIndexOutOfBoundsException _x)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}

		/*
			Does the specified database exist?
		*/
		try
			{
			itm.nr.catalog.DatabaseCatalog.getState
			( 
				dbName
			);
			}
		catch (itm.nr.util.ItemNotFoundException _x)
			{
			replyStatus
				(
				"12 No such NRindex"
				);

			return;
			}
		catch (java.io.IOException _x)
			{
			replyStatus
				(
				"12 No such NRindex"
				);

			return;
			}

		/*
			No active indexing thread or the active thread is dead
			then create a new inversion thread.
		*/
		if	(
				(
					InversionAdmin.activeThread	!= null
				)
			&&
				(
				InversionAdmin.activeThread.isAlive ()
				)
			)
			{
			/*
				We are already indexing.
			*/
			replyStatus
				(
				"5 Indexing in progress"
				);


			return;
			}


		// An absent or finished thread is simply replaced.
		InversionAdmin.activeThread	= 
			new UpdateInversionThread
				(
				dbName,
				activateOnSuccess
				);

		replyStatus
			(
			"0 OK"
			);

		return;
		
		}

	}
