/*
 * Lists a user-defined fields file for an index named by numeric alias. DatabaseCatalog maps the
 * alias to an index directory, and the second argument plus USER_FILE_NAME names the file inside
 * it. Each line is sent with '=' replaced by a space. Bad arguments or an unknown index give an
 * error status. After OK, a path outside the directory or an unopenable file simply ends the reply
 * empty.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * UserEntriesListCommand
 *
 * Process LIST_ENTRIES command for NRserver in nradmin mode
 *
 */

class UserEntriesListCommand extends EntryStore implements AdminCommand {

	/**
	 * Create a new LIST_ENTRIES command
	 *
	 * @param out output stream
	 */

	public UserEntriesListCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
		this.request = request;
		Vector args = request.getArguments();
		String numericAlias, indexPath, entriesFile;
		try {
			numericAlias = (String)args.elementAt(0);
			entriesFile = (String)args.elementAt(1);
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

		replyStatus ("0 OK");

		/* List entries in file */

		FileInputStream ifs;
		String path;
		path = new StringBuffer (indexPath).append('/').append(entriesFile)
			.append(USER_FILE_NAME).toString();
		try {
			if (!isWithin (indexPath, path)) {
				replyEnd ();
				return;
			}
			ifs = new FileInputStream (path);
		} catch (IOException e) {
			replyEnd ();
			return;
		}

		DataInputStream dis;
		dis = new DataInputStream (ifs);
		String line;

		try {
			while ((line = dis.readLine()) != null) {
				replyLine (line.replace('=', ' '));
			}
		} catch (IOException e) {
		}
		replyEnd();
		try {
			ifs.close ();
		} catch (IOException e) {
		}
	}

	/**
	 * Compares canonical paths, so '..' segments are resolved first. The added separator stops a
	 * sibling such as /data/idx2 from matching base /data/idx. An IOException from canonicalizing
	 * is handled by execute like a file that won't open.
	 */
	private static boolean isWithin (String base, String path)
		throws IOException {
		String basePath = new File (base).getCanonicalPath();
		String filePath = new File (path).getCanonicalPath();
		if (!basePath.endsWith (File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith (basePath);
	}
}
