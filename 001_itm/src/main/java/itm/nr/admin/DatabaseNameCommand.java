/*
 * Replies with status 0 OK, then one quoted line holding the catalog's active name when that name
 * is non-empty, then closes the reply.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;

class DatabaseNameCommand extends AdminCommandProcessor implements AdminCommand
{
    public DatabaseNameCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
	request = cmd;
	String dbUsage = DatabaseCatalog.getActiveName();

        replyStatus("0 OK");

	if (dbUsage.length() > 0)
	{
	    replyLine("\"" + dbUsage + "\"");
	}

        replyEnd();
    }
}
