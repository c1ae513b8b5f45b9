package itm.nr.admin;

/*
	Terminate the server immediately.
*/
class ShutdownCommand
	extends AdminCommandSet
	implements AdminCommand
	{



	public ShutdownCommand
		(
		java.io.PrintStream	s,
		int			id
		)
		{
		super
			(
			s,
			id,
			""
			);
		}

	

	
	public void execute
		(
		Request	cmd
		)
		
		{
		// Records the command; no reply follows the shutdown.
		request	=	cmd;
		
		itm.nr.serve.NRServer.shutdown ();

		/*
			No need to print OK
		*/
		
		}
	}
