package itm.nr.admin;

import itm.nr.catalog.FormatTemplates;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Sets one format template; the arguments are catalog, format and template.
 */
class SetFormatCommand extends CatalogCommand implements Command
{

	public SetFormatCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	public void execute(Request o)
	{
		request = o;
		Vector args = request.getArgs();
		String catalog;
		String fmt;
		String template;
		try {
			catalog = (String) args.elementAt(0);
			fmt = (String) args.elementAt(1);
			template = (String) args.elementAt(2);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			reply("1 Syntax Error");
			return;
		}
		try {
			// An IO error gives 21 and a missing template gives 22.
			FormatTemplates.setTemplate(catalog, fmt, template);
		}
		catch (IOException e) {
			reply("21 Unable to set format template");
			return;
		}
		catch (ItemNotFoundException e) {
			reply("22 Format template does not exist");
			return;
		}
		reply("0 OK");
	}
	
}
