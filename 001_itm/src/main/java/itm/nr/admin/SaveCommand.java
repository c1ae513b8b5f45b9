package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 *	Save the user-defined fields begun by NEW to file.
 */
class SaveCommand extends EntryStore implements AdminCommand
{
	/**
	 *	Init the command.
	 */
	public SaveCommand(PrintStream out)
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
			commit();
		}
		catch (IOException e) {
			replyStatus(ERROR_SAVE_USER_FIELDS);
			return;
		}
		replyStatus("0 OK");
	}

}
