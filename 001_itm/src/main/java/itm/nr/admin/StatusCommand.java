/*
 * Replies 0 OK, then a single line, T when the search state is active and F otherwise, then ends
 * the reply.
 */
package itm.nr.admin;

import itm.nr.search.SearchState;

import java.io.PrintStream;

class StatusCommand extends EnableCommandSet implements AdminCommand
{
    public StatusCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
        request = cmd;

        replyStatus("0 OK");
        if (SearchState.isActive())
            replyLine("T");
        else
            replyLine("F");
        replyEnd();
    }
}
