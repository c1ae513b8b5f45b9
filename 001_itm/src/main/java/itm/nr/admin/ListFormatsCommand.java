/*
 * Lists the format templates of one catalog. Each format is replied as its name followed by its
 * template in double quotes.
 */
package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ListFormatsCommand extends FormatCommands implements AdminCommand
{
	public ListFormatsCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	public void execute(Request o)
	{
		request = o;
		Vector args = request.getArguments();
		String catalog;
		try {
			catalog = (String) args.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// Without a catalog argument, the reply is a syntax error followed by the end marker.
			replyStatus("1 Syntax Error");
			replyEnd();
			return;
		}
		replyStatus("0 OK");
		Hashtable formats;
		try {
			formats = FormatTemplateCatalog.loadFormats(catalog);
		}
		catch (ItemNotFoundException e) {
			// An unknown catalog or a read error still gives "0 OK" followed by an empty list.
			replyEnd();
			return;
		}
		catch (IOException e) {
			replyEnd();
			return;
		}
		Enumeration fmts = formats.keys();
		while (fmts.hasMoreElements()) {
			String key = (String) fmts.nextElement();
			// For example, key "short" with template "x" is sent as: short "x".
			replyLine(key + " \"" + formats.get(key) + "\"");
		}
		replyEnd();
	}
	
}
