package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SaveUrlCommand
 *
 * Process SAVE_URL command for NRserver in nradmin mode
 *
 */

class SaveUrlCommand extends IndexAdmin implements AdminCommand {

	/**
	 * Create a new SAVE_URL command
	 *
	 * @param out output stream
	 */

	public SaveUrlCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
		this.request = request;
		try {
			IndexAdmin.endList ();
		} catch (IOException e) {
			replyStatus ("38 Unable to save URL file");
			return;
		}
		replyStatus ("0 OK");
	}
}
