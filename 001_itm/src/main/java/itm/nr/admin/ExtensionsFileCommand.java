package itm.nr.admin;

import itm.nr.catalog.Catalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * ExtensionsFileCommand
 *
 * Process EXT_FILE command for NRserver in nradmin mode
 *
 */

class ExtensionsFileCommand extends IndexCommand
	implements AdminCommand {

	/**
	 * Create a new EXT_FILE command
	 *
	 * @param out output stream
	 */

	public ExtensionsFileCommand (PrintStream out) {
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

		/* Load extensions for the index */

		try {
			loadExtensions (indexPath);
		} catch (IOException e) {
			reply ("42 Unable to open extensions file");
			return;
		}
		reply ("0 OK");
	}
}
