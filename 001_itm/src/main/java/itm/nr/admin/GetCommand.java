package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/*
 * GetCommand
 *
 * Process HELP GET command for NRserver in nradmin mode: the help text of a
 * target from etc/Help.cat, or its DEFAULT text
 *
 */

class GetCommand extends HelpCommandSet implements AdminCommand {

	public GetCommand (PrintStream out) {
		super (out, 0);
	}

	public void execute (Request request) {

		this.request = request;
		Vector args = request.getArguments();
		String helpMsg;
		try {
			helpMsg = getHelp ((String) args.elementAt(0));
		} catch (ArrayIndexOutOfBoundsException e) {
			replyStatus ("1 Syntax Error");
			replyEnd ();
			return;
		} catch (IOException e) {
			replyStatus (REPLY_NOT_SUPPORTED);
			replyEnd ();
			return;
		}

		replyStatus ("0 OK");
		if (helpMsg != null) {
			replyLine ("\"" + helpMsg + "\"");
		}
		replyEnd ();
	}
}
