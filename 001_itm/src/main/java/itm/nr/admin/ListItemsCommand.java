package itm.nr.admin;

import itm.nr.catalog.CatalogDb;
import itm.nr.util.Finishable;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 *	Lists the items of the catalog given.
 */
class ListItemsCommand extends ListCommand implements Command, Finishable
{
	/**
	 *	Init the command.
	 */
	public ListItemsCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	/** 
	 *	Execute the command.
	 *
	 *	@param o  The request being forwarded from the Request class.
	 */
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
			// The list terminator is still sent after the error reply.
			endList();
			return;
		}
		reply("0 OK");
		try {
			// Resolved and validated; on any failure the name is used as given.
			String tmpCatalog = CatalogDb.resolveName(catalog);
			CatalogDb.validateName(tmpCatalog);
			// Only replaced once validation has passed.
			catalog = tmpCatalog;
		}
		catch (Exception e) { }
		try {
			Vector listOfItems = CatalogDb.listItems(catalog);
			for (int i=0; i<listOfItems.size(); ++i) {
				listItem((String) listOfItems.elementAt(i));
			}
		}
		catch (ItemNotFoundException e) { }
		catch (IOException e) { }
		endList();
	}
	
}
