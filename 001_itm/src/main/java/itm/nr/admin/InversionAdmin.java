package itm.nr.admin;

/*****************************************************************/
/**
 *   Dispatches the inversion commands GET_STATUS, START, UPDATE and STOP.
 */
/*****************************************************************/
public	class InversionAdmin
	extends
		CommandGroup
	implements
		RequestHandler
	{

	/**
	 * The single build slot, shared by all instances. UpdateCommand refuses a new build while this
	 * thread is alive.
	 */
	protected static InversionThread
		activeThread;

	private static final String	STATUS_COMMAND	= "GET_STATUS";




	public InversionAdmin
		(
		java.io.PrintStream	icm
		)
		{
		super ( icm );



		handlers = new java.util.Hashtable ();

		handlers.put (
			STATUS_COMMAND,
			new InvertProgressHandler ( icm )
			);

		handlers.put
			(
			"START",
			new InvertStartHandler ( icm )
			);

		handlers.put
			(
			"UPDATE",
			new UpdateCommand ( icm )
			);

		handlers.put
			(
			"STOP",
			new StopIndexCommand ( icm )
			);
		}




	/**
	 * This constructor registers no subcommands.
	 */
	public InversionAdmin (java.io.PrintStream icm, int junk)
		{
		super ( icm );
		}



	/*************************************************************/
	/**
	 *   We don't want to wait indefinitely while a database is being indexed.
	 */
	/*************************************************************/
	public	boolean	shouldWait
		(
		Request
				icm
		)
		{
		/*
			The status command only examines the inversion, so
			there is no need to wait for it to complete.
		*/
		if	(
			icm.getCommand().equals (
				STATUS_COMMAND
				)
			)
			{
			/*
				Tell the caller to not wait for the next command.
			*/
			return	false;
			}

		// Every command other than GET_STATUS makes the caller wait.
		return	true;
		}

	}
