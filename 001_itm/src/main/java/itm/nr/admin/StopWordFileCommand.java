package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;
import java.util.Vector;

/**
 * StopWordFileCommand
 *
 * Process STOP_WORD_FILE command for NRserver in nradmin mode
 *
 */

class StopWordFileCommand extends StopTermCommands implements AdminCommand {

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
		Vector args = request.getArguments();
		String numericAlias, indexPath, stopFile;
		try {
			numericAlias = (String)args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			replyStatus ("1 Syntax Error");
			replyEnd ();
			return;
		}

		/* Map alias to path */

		indexPath = DatabaseCatalog.getPath (numericAlias);
		if (indexPath == null) {
			replyStatus ("12 No such NRindex");
			replyEnd ();
			return;
		}
		replyStatus ("0 OK");		// All is well

		/* Load stop words from file */

		stopFile = new StringBuffer(indexPath).append('/')
			.append("StopWord.lst").toString();
		loadStopWords (stopFile);
		replyEnd ();
	}
}
