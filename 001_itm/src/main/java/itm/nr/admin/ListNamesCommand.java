package itm.nr.admin;

class ListNamesCommand
	extends $213
	implements $114
	{



	public ListNamesCommand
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

		// OK is sent first, so an empty list yields OK followed only by the terminator.
		$892 (
			"0 OK"
			);


		java.util.Vector	pathVector;


		pathVector	= itm.nr.catalog.$285.$1048 ();


		for	( int i = 0; i < pathVector.size(); i++)
			{
			$889
				(
				(String)pathVector.elementAt( i )
				);
			}

		$890 ();

		}
	}
