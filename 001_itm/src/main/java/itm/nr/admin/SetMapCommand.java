/*
 * Adds a mapping from a URL prefix to a local directory. Both arguments are URL-decoded first.
 */
package itm.nr.admin;

import itm.nr.url.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

class SetMapCommand extends MapCommand implements AdminCommand
{

	public SetMapCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	public void execute(Request o)
	{
		request = o;
		Vector args = request.getArguments();
		String prefix;
		File dir;
		try {
			prefix = UrlUtils.decodeUrl((String) args.elementAt(0));
			// only checks that the prefix is a valid URL
			new URL(prefix);
			// The second argument is decoded into the directory path, which is checked below.
			dir = new File(UrlUtils.decodeUrl((String) args.elementAt(1)));
		}
		catch (ArrayIndexOutOfBoundsException e) {
			replyStatus("1 Syntax Error");
			return;
		}
		catch (MalformedURLException e) {
			replyStatus("1 Syntax Error");
			return;
		}
		// The path must name an existing directory; otherwise the reply is status 25 and nothing
		// is added.
		if (!dir.isDirectory() || !dir.exists()) {
			replyStatus("25 Invalid directory");
			return;
		}
		try {
			addMapping(prefix, dir.toString());
		}
		catch (IOException e) {
			replyStatus("26 Unable to set map");
			return;
		}
		replyStatus("0 OK");
	}
	
}
