package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SaveUrlCommand
 *
 * Process SAVE_URL command for NRserver in nradmin mode
 *
 */

class SaveUrlCommand extends UrlCommand implements AdminCommand {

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
			UrlCommand.saveUrls ();
		} catch (IOException e) {
			reply ("38 Unable to save URL file");
			return;
		}
		reply ("0 OK");
	}
}
