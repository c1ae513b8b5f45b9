package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * UserEntriesCommand
 *
 * Process USER_ENTRIES command for NRserver in nradmin mode
 *
 */

class UserEntriesCommand extends EntryStore implements AdminCommand {

	/**
	 * Create a new USER_ENTRIES command
	 *
	 * @param out output stream
	 */

	public UserEntriesCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
		this.request = request;
		Vector args = request.getArguments();
		String numericAlias, indexPath, prefix;
		try {
			numericAlias = (String)args.elementAt(0);
			prefix = (String)args.elementAt(1);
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

		/* Load entries */

		dataFileName = new StringBuffer(prefix).append(USER_FILE_NAME).toString();
		try {
			open (indexPath);
		} catch (IOException e) {
			replyStatus ("52 Unable to open user-defined fields file");
			return;
		}
		replyStatus ("0 OK");
	}
}
