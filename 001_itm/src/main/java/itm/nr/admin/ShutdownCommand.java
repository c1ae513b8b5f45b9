package itm.nr.admin;

/*
	Terminate the server immediately.
*/
class ShutdownCommand
	extends $129
	implements $114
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

	

	
	public void $333
		(
		$165	cmd
		)
		
		{
		// Records the command; no reply follows the shutdown.
		$1335	=	cmd;
		
		itm.nr.serve.NRServer.shutdown ();

		/*
			No need to print OK
		*/
		
		}
	}
