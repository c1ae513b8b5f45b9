package itm.nr.admin;

import java.io.PrintStream;

/**
 * Replies with the version of the admin protocol the server speaks.
 */
class VersionCommand extends AdminCommandSet implements AdminCommand
{

	public VersionCommand(PrintStream out, int level)
	{
		super(out, level, "");
	}

	public void execute(Request o)
	{
		request = o;
		replyStatus("0 OK");
		replyLine("\"" + Request.getId() + "\"");
		replyEnd();
	}

}
