/*
 * Replies 0 OK, then each registered parser name as a quoted line, in the order the registry's
 * keys enumerate, then ends the reply.
 */
package itm.nr.admin;

import itm.nr.parse.ParserRegistry;

import java.io.PrintStream;
import java.util.Enumeration;

class ListParsersCommand extends MapCommand implements AdminCommand
{
    public ListParsersCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
	request = cmd;

        replyStatus("0 OK");
	Enumeration parsers = ParserRegistry.getParsers().keys();

	while (parsers.hasMoreElements())
	{
	    replyLine("\"" +
			 (String) parsers.nextElement() +
			 "\"");
	}

        replyEnd();
    }
}
