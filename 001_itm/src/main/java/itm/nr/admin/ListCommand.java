/*
 * Answers a list request with the server property paths for one direction letter, sending one path
 * per line after OK.
 */
package itm.nr.admin;

class ListCommand
	extends ServerPropertyCommands
	implements AdminCommand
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


		
	public void execute
		(
		Request	cmd
		)
		
		{

		String		direction	= null;

		java.util.Vector	tokens		= cmd.getArguments();

		request = cmd;

		java.util.Vector		pathVector;

		try
			{
			direction	= (java.lang.String) tokens.elementAt(0);
			}
		catch (java.lang.ArrayIndexOutOfBoundsException _x)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			replyEnd ();

			return;
			}

		// Only the exact upper-case letters G, A, M and F are accepted. For example, "g" or "GA"
		// is answered as a syntax error.
		if	(
			(!direction.equals ("G") )
		&&	(!direction.equals ("A") )
		&&	(!direction.equals ("M") )
		&&	(!direction.equals ("F") )
		)
			{
			replyStatus
				(
				"1 Syntax Error"
				);
			replyEnd ();

			return;
			}
		
		// OK is sent before the list, and replyEnd ends it.
		replyStatus
			(
			"0 OK"
			);

		pathVector	= itm.nr.util.ServerProperties.getPaths ( direction );

		for	( int i = 0; i < pathVector.size(); i++)
			{
			replyLine( (String)pathVector.elementAt( i ));
			}

		// replyEnd closes the reply even when getPaths returns an empty vector.
		replyEnd ();

		}
	}
