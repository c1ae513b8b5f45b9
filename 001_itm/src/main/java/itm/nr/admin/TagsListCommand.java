/*
 * Sends an OK status, then every non-blank line of etc/Tags.lst, trimmed and wrapped in double
 * quotes, one reply line per tag, and closes with an end marker.
 */
package itm.nr.admin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * TagsListCommand
 *
 * Process GET_TAGS_LIST command for NRserver in nradmin mode
 *
 */

class TagsListCommand extends FormatCommands implements AdminCommand {

	/**
	 * Create a new GET_TAGS_LIST command
	 *
	 * @param out output stream
	 */

	public TagsListCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {

		this.request = request;
		// The status goes out before the file is opened, so a missing or unreadable list still
		// answers OK followed by an empty listing.
		replyStatus ("0 OK");
		FileInputStream ifs;
		String path;
		path = new StringBuffer("etc").append('/').append("Tags.lst")
			.toString();
		try {
			ifs = new FileInputStream (path);
		} catch (IOException e) {
			replyEnd ();
			return;
		}

		DataInputStream dis;
		dis = new DataInputStream (ifs);
		String tagName;

		try {
			// A read error stops the listing early without changing the status.
			while ((tagName = dis.readLine()) != null) {
				tagName = tagName.trim();
				if (tagName.length() != 0) {
					replyLine (new StringBuffer("\"").append(tagName)
						.append("\"").toString());
				}
			}
		} catch (IOException e) {
		}

		try {
			ifs.close ();
		} catch (IOException e) {
		}

		replyEnd();
	}
}
