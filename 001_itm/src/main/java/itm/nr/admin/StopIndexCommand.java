/*
 * Asks any running inversion thread to stop, clears the shared reference and always replies OK.
 */
package itm.nr.admin;

import java.io.PrintStream;

class StopIndexCommand extends InversionAdmin implements AdminCommand
{
	public StopIndexCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	public void execute(Request o)
	{
		request = o;
		if (activeThread != null) {
			activeThread.requestStop();
		}
		activeThread = null;
		replyStatus("0 OK");
	}
	
}
