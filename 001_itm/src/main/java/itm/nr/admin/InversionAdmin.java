package itm.nr.admin;

/*****************************************************************/
/**
 *   Dispatches the inversion commands GET_STATUS, START, UPDATE and STOP.
 */
/*****************************************************************/
public	class InversionAdmin
	extends
		$246
	implements
		$94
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



		$1336 = new java.util.Hashtable ();

		$1336.put (
			STATUS_COMMAND,
			new $220 ( icm )
			);

		$1336.put
			(
			"START",
			new $233 ( icm )
			);

		$1336.put
			(
			"UPDATE",
			new UpdateCommand ( icm )
			);

		$1336.put
			(
			"STOP",
			new $59 ( icm )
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
	public	boolean	$891
		(
		$165
				icm
		)
		{
		/*
			The status command only examines the inversion, so
			there is no need to wait for it to complete.
		*/
		if	(
			icm.$548().equals (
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
