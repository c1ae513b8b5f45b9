package itm.nr.admin;

import java.io.PrintStream;

/**
 * Accepts any request and always replies OK without changing anything.
 */
class NoOpPasswordCommand extends PasswordBase implements Command
{

	public NoOpPasswordCommand(PrintStream out, int level)
	{
		super(out, level, "");
	}
	
	public void execute(Request o)
	{
		request = o;
		reply("0 OK");
	}
	
}
