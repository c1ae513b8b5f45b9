/*
 * Replies "0 OK", then each info line of the named catalog, then the end marker. The prefixed
 * catalog name is preferred when one exists.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.Finishable;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 *	Lists the items of the catalog given.
 */
class ListItemsCommand extends AdminCommandProcessor implements AdminCommand, Finishable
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
		Vector args = request.getArguments();
		String catalog;
		try {
			catalog = (String) args.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			replyStatus("1 Syntax Error");
			replyEnd();
			return;
		}
		replyStatus("0 OK");
		try {
			// getState serves only as an existence check. If the prefixed name is unknown, it
			// throws and the name given by the client is kept.
			String tmpCatalog = DatabaseCatalog.prefix(catalog);
			DatabaseCatalog.getState(tmpCatalog);
			catalog = tmpCatalog;
		}
		catch (Exception e) { }
		try {
			// A missing catalog or a read error leaves the listing empty after OK.
			Vector listOfItems = DatabaseCatalog.getInfoLines(catalog);
			for (int i=0; i<listOfItems.size(); ++i) {
				replyLine((String) listOfItems.elementAt(i));
			}
		}
		catch (ItemNotFoundException e) { }
		catch (IOException e) { }
		replyEnd();
	}
	
}
