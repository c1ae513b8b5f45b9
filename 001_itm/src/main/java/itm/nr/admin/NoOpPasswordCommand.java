/*
 * Accepts any request and replies "0 OK" without changing anything.
 */
package itm.nr.admin;

import java.io.PrintStream;

class NoOpPasswordCommand extends AdminCommandSet implements AdminCommand
{

	public NoOpPasswordCommand(PrintStream out, int level)
	{
		super(out, level, "");
	}
	
	public void execute(Request o)
	{
		request = o;
		replyStatus("0 OK");
	}
	
}
