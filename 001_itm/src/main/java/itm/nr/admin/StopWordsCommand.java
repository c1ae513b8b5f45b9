package itm.nr.admin;

class StopWordsCommand
	extends $163
	implements $114
	{



	public StopWordsCommand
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

		$892 (
			"0 OK"
			);

		// A relative path, resolved against the server's working directory.
		$543(
			"etc" + '/' + "StopWord.lst"
			);
				
		$890 ();

		}
	}
