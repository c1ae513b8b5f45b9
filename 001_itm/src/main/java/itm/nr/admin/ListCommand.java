package itm.nr.admin;

class ListCommand
	extends $215
	implements $114
	{


	public ListCommand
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

		String		direction	= null;

		java.util.Vector	tokens		= cmd.$547();

		$1335 = cmd;

		java.util.Vector		pathVector;

		try
			{
			direction	= (java.lang.String) tokens.elementAt(0);
			}
		catch (java.lang.ArrayIndexOutOfBoundsException _x)
			{
			$892
				(
				"1 Syntax Error"
				);

			$890 ();

			return;
			}

		// Only G, A, M and F are accepted, compared case-sensitively.
		if	(
			(!direction.equals ("G") )
		&&	(!direction.equals ("A") )
		&&	(!direction.equals ("M") )
		&&	(!direction.equals ("F") )
		)
			{
			$892
				(
				"1 Syntax Error"
				);
			$890 ();

			return;
			}
		
		// OK is sent before the list, and $890 ends it.
		$892
			(
			"0 OK"
			);

		pathVector	= itm.nr.util.$270.$975 ( direction );

		for	( int i = 0; i < pathVector.size(); i++)
			{
			$889( (String)pathVector.elementAt( i ));
			}

		$890 ();

		}
	}
