/*
 * Stores the second argument as the catalog comment of the index named by the first, replying with
 * one status line and no closing replyEnd. The first name is used in prefixed form when the
 * catalog knows that form, otherwise as given.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class RenameIndexCommand extends AdminCommandProcessor implements AdminCommand
{
    public RenameIndexCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
        request = cmd;
        Vector args = request.getArguments();
        String oldName;
        String newName;

        try
        {
            // Fewer than two arguments makes elementAt throw, which is answered as syntax error 1.
            oldName = (String) args.elementAt(0);
            newName = (String) args.elementAt(1);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            replyStatus("1 Syntax Error");
            return;
        }

	try
	{
	    String mapped = DatabaseCatalog.prefix(oldName);
            DatabaseCatalog.getState(mapped);
	    oldName = mapped;
	}
	catch (Exception e)
	{}

        try
        {
            // Only the comment is set here; the index keeps the name it is filed under.
            DatabaseCatalog.setComment(oldName, newName);
        }
        catch (ItemNotFoundException e)
        {
            // Catalog lookup and I/O failures both report status 12.
            replyStatus("12 No such NRindex");
            return;
        }
        catch (IOException e)
        {
            replyStatus("12 No such NRindex");
            return;
        }

	replyStatus("0 OK");
    }
}
