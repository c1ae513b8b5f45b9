package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * MapFileCommand
 *
 * Process GET_MAP_FILE command for NRserver in nradmin mode
 *
 */

class MapFileCommand extends MapCommand implements AdminCommand {

	/**
	 * Create a new GET_MAP_FILE command
	 *
	 * @param out output stream
	 */

	public MapFileCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
		this.request = request;
		Vector args = request.getArguments();
		String numericAlias;
		String indexPath;
		try {
			numericAlias = (String)args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			replyStatus ("1 Syntax Error");
			return;
		}

		/* Map alias to path */

		indexPath = DatabaseCatalog.getPath (numericAlias);
		if (indexPath == null) {
			replyStatus ("12 No such NRindex");
			return;
		}

		/* Load map file for the index */

		try {
			openMapWriter (indexPath);
		} catch (IOException e) {
			replyStatus ("24 Unable to open map file");
			return;
		}
		replyStatus ("0 OK");
	}
}
