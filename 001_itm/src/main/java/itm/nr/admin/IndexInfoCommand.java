/*
 * Replies with a named index's catalog comment as one quoted line after 0 OK, and closes the reply
 * in every case. The name is used in prefixed form when the catalog knows that form, otherwise as
 * given.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class IndexInfoCommand extends AdminCommandProcessor implements AdminCommand
{
    public IndexInfoCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
	request = cmd;
        Vector args = request.getArguments();
        String indexName;
        String desc;

        try
        {
            indexName = (String) args.elementAt(0);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Unlike delete and rename, every reply here, errors included, is closed with replyEnd().
            replyStatus("1 Syntax Error");
	    replyEnd();
            return;
        }

	// Failures of the prefixed lookup are swallowed, leaving the raw argument in use.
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
            desc = DatabaseCatalog.getComment(indexName);
        }
        catch (ItemNotFoundException e)
        {
            // Catalog lookup and I/O failures both report status 12.
            replyStatus("12 No such NRindex");
	    replyEnd();
            return;
        }
        catch (IOException e)
        {
            replyStatus("12 No such NRindex");
	    replyEnd();
            return;
        }

	replyStatus("0 OK");
	// A null comment gives only the status and the end, with no quoted line.
	if (desc != null)
	{
	    replyLine("\"" + desc +"\"");
	}
        replyEnd();
    }
}
