package itm.nr.admin;

import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 *	Removes an event from the schedule.
 *
 *	An event is made up of the date and time, reccurance type, an admin user
 *	stored with the event, and the NRCP command (e.g., ADMIN).
 */
class DeleteScheduleCommand extends ScheduleCommands implements AdminCommand
{

	/**
	 *	Init the command.
	 */
	public DeleteScheduleCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	/** 
	 *	Execute the command.
	 *
	 *	@param o  The request being forwarded from the Request class.
	 */
	public void execute(Request o)
	{
		request = o;
		Vector args = request.getArguments();
		Date d;
		int type;
		String user;
		try {
			// Any missing or unparsable argument is caught and reported as a syntax error.
			d = DateFormatter.parse((String) args.elementAt(0));
			type = Integer.parseInt((String) args.elementAt(1));
			user = (String) args.elementAt(2);
		}
		catch (Exception e) {
			replyStatus("1 Syntax Error");
			return;
		}
		String cmdStr = request.getLine();
		String cmd = Request.getId();
		// Finds the command name again, at or after index cmd.length(); the rest of the line from
		// there is the scheduled command that is matched.
		int index = cmdStr.indexOf(cmd, cmd.length());
		if (index < 0) {
			replyStatus("1 Syntax Error");
			return;
		}
		// The message must match date, type, user and text exactly for removal.
		Scheduler.remove(d, cmdStr.substring(index), type, user);
		replyStatus("0 OK");
	}
	
}
