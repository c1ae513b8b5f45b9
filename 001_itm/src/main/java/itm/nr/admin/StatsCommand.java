package itm.nr.admin;

import itm.nr.search.$310;
import itm.nr.util.$198;

import java.io.PrintStream;
import java.util.Enumeration;

class StatsCommand extends $196 implements $114
{

    public StatsCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
	$1335 = cmd;


	int avg = $310.$1145();

	// Recorded only when positive, so a zero average leaves any earlier value in the table.
	if (avg > 0)
	{
	    $198.$670("Average wait for searcher",
	    		                 String.valueOf(avg) + " ms");
	}

        $892("0 OK");

	Enumeration keys = $198.$669().keys();

	while (keys.hasMoreElements())
	{
	    String key = (String) keys.nextElement();
	    String value = (String) $198.$669().get(key);
	    $889("\"" + key + "\" \"" +
	 			value + "\"");
	}

	// Memory figures are in bytes, taken at reply time, and always follow the stored statistics.
	$889("\"Total memory\" \"" +
	 		    Runtime.getRuntime().totalMemory() + "\"");

	$889("\"Free memory\" \"" +
	 		    Runtime.getRuntime().freeMemory() + "\"");

        $890();
    }
}
