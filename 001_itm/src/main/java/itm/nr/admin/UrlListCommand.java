package itm.nr.admin;

import itm.nr.url.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * UrlListCommand
 *
 * Process URL_LIST command for NRserver in nradmin mode
 *
 */

class UrlListCommand extends MapCommand implements AdminCommand {

	/**
	 * Create a new URL_LIST command
	 *
	 * @param out output stream
	 */

	public UrlListCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
		this.request = request;
		Vector args = request.getArguments();
		String numericAlias, urlString;
		try {
			numericAlias = (String)args.elementAt(0);
			urlString = (String)args.elementAt(1);
			urlString = UrlUtils.decodeUrl (urlString);
			new URL (urlString);
		} catch (ArrayIndexOutOfBoundsException e) {
			replyStatus ("1 Syntax Error");
			return;
		} catch (MalformedURLException e) {
			replyStatus ("1 Syntax Error");
			return;
		}
		replyStatus ("0 OK");

		try {

			/* Find mapping */

			String orgUrlPrefix, dirName;
			Vector mapping;
			mapping = findMapping (numericAlias, urlString);
			if (mapping.size() != 2) {
				replyEnd ();
				return;
			}

			/* Make sure directory name ends with '/' */

			orgUrlPrefix = (String)mapping.elementAt (0);
			dirName = (String)mapping.elementAt (1);
			if (!dirName.endsWith (String.valueOf('/'))) {
				dirName = new StringBuffer(dirName).append('/')
					.toString();
			}

			/* Get URL as appended to prefix */

			String mappedUrl;
			mappedUrl = urlString.substring (orgUrlPrefix.length());

			/* Construct path name */

			String path;
			path = new StringBuffer(dirName).append(mappedUrl)
				.toString();
			try {
			        /* List contents of directory */

			        listDirectory (dirName, path);
			} catch (IOException e) {
				listDirectory (dirName,
				    new StringBuffer(path).append(".")
					.toString());
			}
		} catch (IOException e) {
		}
		replyEnd ();
	}

	private void listDirectory (String root, String name) throws IOException {
		String pathName, subdirName;
		String letter;
		File dir;
		String[] list;
		pathName = name;
		dir = new File (pathName);
		if (!dir.exists() || !dir.isDirectory() || !isInside(pathName, root)) {
			return;				// Quietly exit if not a directory inside root
		}
		list = dir.list();
		if (list == null) {			// If filesystem error
			throw new IOException ();
		}
		for (int i = 0; i < list.length; i++) {
			File f = new File (dir, list[i]);
			if (!list[i].startsWith(".")) {
				if (f.isDirectory()) {	// Identify
					letter = "T";	// directory
				} else {
					letter = "F";	// file
				}
				replyLine (new StringBuffer(letter).append(" ").append(
					UrlUtils.encodeName(list[i]))
					.toString());
			}
		}
	}
}
