package itm.nr.admin;

import itm.nr.catalog.Catalog;

import java.io.PrintStream;
import java.util.Vector;

/**
 * StopWordFileCommand
 *
 * Process STOP_WORD_FILE command for NRserver in nradmin mode
 *
 */

class StopWordFileCommand extends StopListCommand implements AdminCommand {

	/**
	 * Create a new STOP_WORD_FILE command
	 *
	 * @param out output stream
	 */

	public StopWordFileCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
		this.request = request;
		Vector args = request.getArgs();
		String numericAlias, indexPath, stopFile;
		try {
			numericAlias = (String)args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			reply ("1 Syntax Error");
			done ();
			return;
		}

		/* Map alias to path */

		indexPath = Catalog.getPath (numericAlias);
		if (indexPath == null) {
			reply ("12 No such NRindex");
			done ();
			return;
		}
		reply ("0 OK");		// All is well

		/* Load stop words from file */

		stopFile = new StringBuffer(indexPath).append('/')
			.append("StopWord.lst").toString();
		loadStopWords (stopFile);
		done ();
	}
}
