package itm.nr.admin;

import java.io.PrintStream;

class StopIndexCommand extends IndexCommand implements Command
{
	public StopIndexCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	public void execute(Request o)
	{
		request = o;
		// Halts any running index thread; the reply is always OK.
		if (current != null) {
			current.halt();
		}
		current = null;
		reply("0 OK");
	}
	
}
