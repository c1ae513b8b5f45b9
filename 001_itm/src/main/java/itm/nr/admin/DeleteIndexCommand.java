/*
 * Deletes a named index from the catalog and then drops it from the scheduler, answering with a
 * single status line and no closing replyEnd. The name is used in prefixed form when the catalog
 * knows that form, and as given otherwise.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class DeleteIndexCommand extends AdminCommandProcessor implements AdminCommand
{

    public DeleteIndexCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
        request = cmd;
        Vector args = request.getArguments();
        String indexName;

        try
        {
            // A missing first argument makes elementAt throw, which is answered as syntax error 1.
            indexName = (String) args.elementAt(0);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            replyStatus("1 Syntax Error");
            return;
        }

	// Any exception from prefix or getState is swallowed, so an unknown prefixed form falls back
	// to the raw name.
	try
	{
	    String mapped = DatabaseCatalog.prefix(indexName);
            DatabaseCatalog.getState(mapped);
	    indexName = mapped;
	}
	catch (Exception e)
	{}

        try
        {
	    // Only STATE_INDEXING and STATE_ACTIVE refuse; STATE_EDIT and any other value go on to delete.
	    switch (DatabaseCatalog.getState(indexName))
	    {
		case STATE_EDIT:
		    break;

		case STATE_INDEXING:
		    replyStatus("5 Indexing in progress");
		    return;

		case STATE_ACTIVE:
		    replyStatus("14 Cannot delete active NRindex");
		    return;
	    }

	    DatabaseCatalog.removeDatabase(indexName);
	    Scheduler.removeUser(indexName);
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
