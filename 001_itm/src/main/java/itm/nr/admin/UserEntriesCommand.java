package itm.nr.admin;

import itm.nr.catalog.Catalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * UserEntriesCommand
 *
 * Process USER_ENTRIES command for NRserver in nradmin mode
 *
 */

class UserEntriesCommand extends EntriesCommand implements AdminCommand {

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
		Vector args = request.getArgs();
		String numericAlias, indexPath, prefix;
		try {
			numericAlias = (String)args.elementAt(0);
			prefix = (String)args.elementAt(1);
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

		/* Load entries */

		entriesFile = new StringBuffer(prefix).append("Entries.usr").toString();
		try {
			loadUserEntries (indexPath);
		} catch (IOException e) {
			reply ("52 Unable to open user-defined fields file");
			return;
		}
		reply ("0 OK");
	}
}
