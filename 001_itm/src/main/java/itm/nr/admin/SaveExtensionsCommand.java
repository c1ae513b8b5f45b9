package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 *	Save the current collector extensions to file.
 */
class SaveExtensionsCommand extends MapCommand implements AdminCommand
{
	/**
	 *	Init the command.
	 */
	public SaveExtensionsCommand(PrintStream out)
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
		try {
			// An IO failure sends code 45 and no OK.
			saveExt();
		}
		catch (IOException e) {
			replyStatus("45 Unable to save extension");
			return;
		}
		replyStatus("0 OK");
	}

}
