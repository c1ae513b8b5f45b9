package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.url.UrlUtils;
import itm.nr.util.LineParser;
import itm.nr.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The documents of the index build running on the current thread, for
 * its inverter: the lines "url code fieldcode" of the file list that the
 * build's processFileList writes, FileList.lst, or FileList.fst for an
 * update without a modification list. The list is read at the first
 * call. Each element is a String[3]: the URL, the local file that
 * FileMap.lst maps its URL prefix to (null if none: it is fetched over
 * HTTP) and the parser code. The build's progress counts the documents
 * given against those listed.
 */
public class PathEnumerator implements Enumeration
{
	private String dbName;
	private String listPath;
	private Vector lines;
	private int given = 0;

	public PathEnumerator()
	{
		InversionThread build = (InversionThread) Thread.currentThread();
		dbName = build.workName;

		String dir = DatabaseCatalog.getPath(dbName) + '/';
		if (build instanceof UpdateInversionThread && !new File(dir + "index.mod").exists())
			listPath = dir + "FileList.fst";
		else
			listPath = dir + "FileList.lst";
	}

	public boolean hasMoreElements()
	{
		if (lines == null)
			readList();
		return given < lines.size();
	}

	public Object nextElement()
	{
		if (!hasMoreElements())
			throw new NoSuchElementException();

		Vector words = (Vector) lines.elementAt(given++);
		InversionThread.setCounts(given, lines.size());

		// The URL is mapped as IndexAdmin.walkFiles maps a prefix: decoded.
		String url = (String) words.elementAt(0);
		String decoded = UrlUtils.decodeUrl(url);
		String file = null;
		try {
			Vector map = MapCommand.findMapping(dbName, decoded);
			if (map.size() == 2) {
				String dir = (String) map.elementAt(1);
				if (!dir.endsWith("/"))
					dir = dir + '/';
				file = dir + decoded.substring(((String) map.elementAt(0)).length());
				// ".." segments may not lead out of the mapped directory: such a URL is fetched
				if (!MapCommand.isInside(file, dir))
					file = null;
			}
		}
		catch (IOException e) {
			// no map: the document is fetched
		}

		return new String[] { url, file, (String) words.elementAt(1) };
	}

	private void readList()
	{
		lines = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(listPath));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					Vector words = LineParser.split(line);
					if (words != null && words.size() >= 2)
						lines.addElement(words);
				}
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			Log.log("PathEnumerator", e, "while reading " + listPath);
		}
		InversionThread.setCounts(0, lines.size());
	}
}
