/*
 * Sets a format template in a catalog from three arguments: the catalog, the format name and the
 * template.
 */
package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetFormatCommand extends FormatCommands implements AdminCommand
{

	public SetFormatCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	public void execute(Request o)
	{
		request = o;
		Vector args = request.getArguments();
		String catalog;
		String fmt;
		String template;
		try {
			catalog = (String) args.elementAt(0);
			fmt = (String) args.elementAt(1);
			template = (String) args.elementAt(2);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			replyStatus("1 Syntax Error");
			return;
		}
		try {
			// An I/O failure maps to status 21 and an unknown catalog or format to status 22.
			FormatTemplateCatalog.setFormat(catalog, fmt, template);
		}
		catch (IOException e) {
			replyStatus("21 Unable to set format template");
			return;
		}
		catch (ItemNotFoundException e) {
			replyStatus("22 Format template does not exist");
			return;
		}
		replyStatus("0 OK");
	}
	
}
