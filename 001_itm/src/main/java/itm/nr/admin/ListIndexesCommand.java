/*
 * Replies 0 OK, then each catalog name as a quoted line, then closes the reply.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;
import java.util.Vector;

class ListIndexesCommand extends AdminCommandProcessor implements AdminCommand
{
    public ListIndexesCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
	request = cmd;
        replyStatus("0 OK");

	Vector names = DatabaseCatalog.getNames();
	for (int n = 0; n < names.size(); n++)
	{
	    String name = (String) names.elementAt(n);

	    // Null entries and names beginning with '$' are left out of the listing, even though they
	    // are still in the catalog.
	    if (name == null || name.startsWith("$"))
	    {
		continue;
	    }

	    replyLine("\"" + name + "\"");
	}

        replyEnd();
    }
}
