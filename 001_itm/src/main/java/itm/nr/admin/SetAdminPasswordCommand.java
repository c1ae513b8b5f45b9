package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 *	Sets the password for the default administration user (nradmin).
 */
class SetAdminPasswordCommand extends PasswordBase implements Command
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
		Vector args = request.getArgs();
		String user;
		String oldpwd;
		String newpwd;
		try {
			user = (String) args.elementAt(0);
			oldpwd = (String) args.elementAt(1);
			newpwd = (String) args.elementAt(2);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			reply("1 Syntax Error");
			return;
		}
		// Only the nradmin user can be changed by this command.
		if (!user.equals("nradmin")) {
			reply("4 Access denied");
			return;
		}
		// The old password must equal the current one.
		if (!getPassword().equals(oldpwd)) {
			reply("4 Access denied");
			return;
		}
		// An empty new password is refused before anything is stored.
		if (newpwd.equals("")) {
			reply("30 Unable to set password");
			return;
		}
		try {
			setPassword(newpwd);
		}
		catch (IOException e) {
			// Same code as the empty-password case.
			reply("30 Unable to set password");
			return;
		}
		reply("0 OK");
	}
	
}
