/*
 * Replies with every statistics key and value as a quoted pair, then the JVM's total and free
 * memory in bytes. Before listing, a positive average searcher load is stored as a statistic in
 * milliseconds, so it shows up among the pairs.
 */
package itm.nr.admin;

import itm.nr.search.ConnectionRegistry;
import itm.nr.util.Statistics;

import java.io.PrintStream;
import java.util.Enumeration;

class StatsCommand extends StatCommands implements AdminCommand
{

    public StatsCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void execute(final Request cmd)
    {
	request = cmd;


	int avg = ConnectionRegistry.averageLoad();

	// An average of zero or below leaves any earlier stored value in place.
	if (avg > 0)
	{
	    Statistics.setValue("Average wait for searcher",
	    		                 String.valueOf(avg) + " ms");
	}

        replyStatus("0 OK");

	Enumeration keys = Statistics.getValues().keys();

	while (keys.hasMoreElements())
	{
	    String key = (String) keys.nextElement();
	    String value = (String) Statistics.getValues().get(key);
	    replyLine("\"" + key + "\" \"" +
	 			value + "\"");
	}

	replyLine("\"Total memory\" \"" +
	 		    Runtime.getRuntime().totalMemory() + "\"");

	replyLine("\"Free memory\" \"" +
	 		    Runtime.getRuntime().freeMemory() + "\"");

        replyEnd();
    }
}
