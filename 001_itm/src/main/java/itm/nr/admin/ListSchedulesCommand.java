package itm.nr.admin;

class ListSchedulesCommand
	extends ScheduleCommands
	implements AdminCommand
	{



	public ListSchedulesCommand
		(
		java.io.PrintStream	s
		)
		{
		super (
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

		IndexEntry	indexStateObject;

		// OK goes first. Each index then prints on one line with its name quoted, and replyEnd ends
		// the list.
		replyStatus (
			"0 OK"
			);

		java.util.Vector	indexVector;

		indexVector	= Scheduler.getList ();

		for	( int i = 0;	i < indexVector.size (); i++)
			{
			indexStateObject	= (IndexEntry) indexVector.elementAt( i );

			replyLine(
				DateFormatter.	format( indexStateObject.date )
				+
				" " +
				indexStateObject.code
				+
				" " +
				"\"" + indexStateObject.value + "\" " +
				indexStateObject.name
				);
			}
		replyEnd ();
		}
	}
