package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * StopTermCommand
 *
 * Process STOP_TERM command for NRserver in nradmin mode
 *
 */

class StopTermCommand extends StopTermCommands implements AdminCommand {

	/**
	 * Create a new STOP_TERM command
	 *
	 * @param out output stream
	 */

	public StopTermCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
        	this.request = request;
        	Vector args = request.getArguments();
        	try {
                	args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			replyStatus ("1 Syntax Error");
			return;
		}
        	for (int i = 0; i < args.size(); i++) {
			try {
				addStopTerm (((String)args.elementAt(i)).trim());
			} catch (IOException e) {
                		replyStatus ("16 Unable to set stop term");
				return;
			}
		}
		replyStatus ("0 OK");
	}
}
