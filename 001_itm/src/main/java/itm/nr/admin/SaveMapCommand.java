package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 *	Save the current map to file.
 */
class SaveMapCommand extends MapCommand implements AdminCommand
{

	/**
	 *	Init the command.
	 */
	public SaveMapCommand(PrintStream out)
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
			// An IO failure sends code 35 and no OK.
			saveMap();
		}
		catch (IOException e) {
			replyStatus("35 Unable to save map");
			return;
		}
		replyStatus("0 OK");
	}

}
