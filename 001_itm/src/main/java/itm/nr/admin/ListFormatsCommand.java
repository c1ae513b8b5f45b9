package itm.nr.admin;

import itm.nr.catalog.FormatTemplates;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lists each format name of a catalog with its template.
 */
class ListFormatsCommand extends CatalogCommand implements Command
{
	public ListFormatsCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	public void execute(Request o)
	{
		request = o;
		Vector args = request.getArgs();
		String catalog;
		try {
			catalog = (String) args.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			reply("1 Syntax Error");
			endList();
			return;
		}
		// OK goes first, so an unknown catalog or read error gives an empty list.
		reply("0 OK");
		Hashtable formats;
		try {
			formats = FormatTemplates.getFormats(catalog);
		}
		catch (ItemNotFoundException e) {
			endList();
			return;
		}
		catch (IOException e) {
			endList();
			return;
		}
		Enumeration fmts = formats.keys();
		while (fmts.hasMoreElements()) {
			String key = (String) fmts.nextElement();
			// Each item is the name followed by the quoted template.
			listItem(key + " \"" + formats.get(key) + "\"");
		}
		endList();
	}
	
}
