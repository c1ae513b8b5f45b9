package itm.nr.search;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;

/**
 *
 * <p>Instances of this class provide a $102
 * implementation, that is, input and output to utilize the
 * code in the $515 class. This time with a local
 connection.
 * </p>
 *
 */
public class LocalSearchConnection extends $102 {

	/**
	 * Shared by all instances and never decremented, so $263() returns how many have been created
	 * so far.
	 */
	private static int connectionCount = 0;

	public LocalSearchConnection(SearcherAllocator a, PrintStream ps) {
		super(a, ps);
		connectionCount++;
	}

	public void $259(String m, int l)
	{
		Log.
		log("CallSearchController"
				, m, l);
	}

	public void $264(Exception e, String msg)
	{
		Log.
		log("CallSearchController"
				, e, msg);
	}

	public void $270(NrspResponse r, boolean s)
	throws IOException
	{
		$515
		.$1054(r, $513.$841(), s);
	}

	public int $263()
	{
		return connectionCount;
	}

	public String $274()
    {
        // Fixed host label, as there is no socket.
        return "LOCALHOST";
    }
}
// end LocalSearchConnection
