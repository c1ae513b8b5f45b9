/*
 * Changes the default admin password. It needs three arguments: the user, the current password and
 * the new one. The user must equal NAME and the current password must match the stored one.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 *	Sets the password for the default administration user (nradmin).
 */
class SetAdminPasswordCommand extends AdminCommandSet implements AdminCommand
{

	public SetAdminPasswordCommand(PrintStream out, int level)
	{
		super(out, level, "");
	}
	
	/** 
	 *	Execute the command.
	 *
	 *	@param o  The request to server this admin command from.
	 */
	public void execute(Request o)
	{
		request = o;
		Vector args = request.getArguments();
		String user;
		String oldpwd;
		String newpwd;
		try {
			user = (String) args.elementAt(0);
			oldpwd = (String) args.elementAt(1);
			newpwd = (String) args.elementAt(2);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			replyStatus("1 Syntax Error");
			return;
		}
		// Both a wrong user and a wrong old password give the same "Access denied" status.
		if (!user.equals(NAME)) {
			replyStatus("4 Access denied");
			return;
		}
		if (!readPassword().equals(oldpwd)) {
			replyStatus("4 Access denied");
			return;
		}
		// An empty new password is refused before anything is written.
		if (newpwd.equals("")) {
			replyStatus("30 Unable to set password");
			return;
		}
		try {
			writePassword(newpwd);
		}
		catch (IOException e) {
			replyStatus("30 Unable to set password");
			return;
		}
		replyStatus("0 OK");
	}
	
}
