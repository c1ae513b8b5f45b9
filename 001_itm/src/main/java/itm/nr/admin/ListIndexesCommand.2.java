package itm.nr.admin;

class ListIndexesCommand
	extends $152
	implements $114
	{



	public ListIndexesCommand
		(
		java.io.PrintStream	s
		)
		{
		super (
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

		$293	indexStateObject;

		// OK goes first. Each index then prints on one line with its name quoted, and $890 ends
		// the list.
		$892 (
			"0 OK"
			);

		java.util.Vector	indexVector;

		indexVector	= $356.$1273 ();

		for	( int i = 0;	i < indexVector.size (); i++)
			{
			indexStateObject	= ($293) indexVector.elementAt( i );

			$889(
				$222.	$795( indexStateObject.$1481 )
				+
				" " +
				indexStateObject.$1483
				+
				" " +
				"\"" + indexStateObject.$1484 + "\" " +
				indexStateObject.$1482
				);
			}
		$890 ();
		}
	}
