package itm.nr.admin;

import itm.nr.catalog.Catalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * MapFileCommand
 *
 * Process GET_MAP_FILE command for NRserver in nradmin mode
 *
 */

class MapFileCommand extends IndexCommand implements AdminCommand {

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
		Vector args = request.getArgs();
		String numericAlias;
		String indexPath;
		try {
			numericAlias = (String)args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			reply ("1 Syntax Error");
			return;
		}

		/* Map alias to path */

		indexPath = Catalog.getPath (numericAlias);
		if (indexPath == null) {
			reply ("12 No such NRindex");
			return;
		}

		/* Load map file for the index */

		try {
			loadMapFile (indexPath);
		} catch (IOException e) {
			reply ("24 Unable to open map file");
			return;
		}
		reply ("0 OK");
	}
}
