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

		IndexEntry	entry;

		// OK goes first. Each index then prints on one line with its name quoted, and replyEnd ends
		// the list.
		replyStatus (
			"0 OK"
			);

		java.util.Vector	entries;

		entries	= Scheduler.getList ();

		for	( int i = 0;	i < entries.size (); i++)
			{
			entry	= (IndexEntry) entries.elementAt( i );

			replyLine(
				DateFormatter.	format( entry.date )
				+
				" " +
				entry.code
				+
				" " +
				"\"" + entry.value + "\" " +
				entry.name
				);
			}
		replyEnd ();
		}
	}
