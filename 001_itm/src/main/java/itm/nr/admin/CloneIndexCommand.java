/*
 * Handles the admin request that copies an NRindex under a new name. The source name is replaced
 * by its prefixed form only if the catalog knows that form. The source must exist and not be
 * indexing, and the new name must be free, before copyDatabase runs; each failure replies with its
 * own status.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class CloneIndexCommand extends AdminCommandProcessor implements AdminCommand
{
    public CloneIndexCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
        request = cmd;
        Vector args = request.getArguments();
        String indexName;
        String newName;

        try
        {
            // Both names are required.
            indexName = (String) args.elementAt(0);
            newName = (String) args.elementAt(1);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            replyStatus("1 Syntax Error");
            return;
        }

	// Only the name to clone is mapped; the new name is used as given.
	try
	{
	    // Any exception here, including an unknown mapped name, keeps the name as given, and the
	    // next check reports it if it is unknown.
	    String mapped = DatabaseCatalog.prefix(indexName);
            DatabaseCatalog.getState(mapped);
	    indexName = mapped;
	}
	catch (Exception e)
	{}

        try
        {
	    if (DatabaseCatalog.getState(indexName) == STATE_INDEXING)
	    {
		replyStatus(ERROR_CLONE_INDEXING);
		return;
	    }
        }
        catch (ItemNotFoundException e)
        {
            replyStatus("12 No such NRindex");
            return;
        }
        catch (IOException e)
        {
            replyStatus("12 No such NRindex");
            return;
        }

	// A non-null path means the catalog already holds an index by that name.
	if (DatabaseCatalog.getPath(newName) != null)
	{
	    replyStatus(ERROR_INDEX_EXISTS);
	    return;
	}

        try
        {
            DatabaseCatalog.copyDatabase(indexName, newName);
        }
        catch (IOException e)
        {
            replyStatus(ERROR_CREATE_INDEX);
            return;
        }

	replyStatus("0 OK");
    }
}
