/*
 * Replies 0 OK, then calls listMap on etc/Ext.lst before ending; an IOException from it is
 * ignored, so the status stays OK.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class LoadExtensionsCommand extends MapCommand implements AdminCommand
{
    public LoadExtensionsCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
	request = cmd;

        replyStatus("0 OK");

	try
	{
	    listMap("etc" + '/' + "Ext.lst");
	}
	catch (IOException e)
	{}

        replyEnd();
    }
}
