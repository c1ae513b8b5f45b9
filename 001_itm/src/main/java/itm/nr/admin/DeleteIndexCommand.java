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
            // A missing argument throws from elementAt and is answered as a syntax error.
            indexName = (String) args.elementAt(0);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            replyStatus("1 Syntax Error");
            return;
        }

	// The mapped name replaces the given one only if both calls succeed; any failure keeps the
	// name as given.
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
	    // Only states 2 and 4 refuse; 1 and any other value go on to delete.
	    switch (DatabaseCatalog.getState(indexName))
	    {
		case 1:
		    break;

		case 2:
		    replyStatus("5 Indexing in progress");
		    return;

		case 4:
		    replyStatus("14 Cannot delete active NRindex");
		    return;
	    }

	    DatabaseCatalog.removeDatabase(indexName);
	    Scheduler.removeUser(indexName);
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

	replyStatus("0 OK");
    }
}
