package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * ExtensionsFileCommand
 *
 * Process EXT_FILE command for NRserver in nradmin mode
 *
 */

class ExtensionsFileCommand extends MapCommand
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

		/* Load extensions for the index */

		try {
			openExtWriter (indexPath);
		} catch (IOException e) {
			replyStatus ("42 Unable to open extensions file");
			return;
		}
		replyStatus ("0 OK");
	}
}
