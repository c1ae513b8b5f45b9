package itm.nr.search;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;

/**
 *
 * <p>Instances of this class provide a SearchController
 * implementation, that is, input and output to utilize the
 * code in the pager class. This time with a local
 connection.
 * </p>
 *
 */
public class LocalSearchConnection extends SearchController {

	/**
	 * Shared by all instances and never decremented, so getNumber() returns how many have been created
	 * so far.
	 */
	private static int connectionCount = 0;

	public LocalSearchConnection(SearcherAllocator allocator, PrintStream out) {
		super(allocator, out);
		connectionCount++;
	}

	public void log(String text, int level)
	{
		Log.
		log("CallSearchController"
				, text, level);
	}

	public void logError(Exception e, String msg)
	{
		Log.
		log("CallSearchController"
				, e, msg);
	}

	public void replyResult(NrspResponse response, boolean withStatus)
	throws IOException
	{
		pager
		.writeResponse(response, request.getFormat(), withStatus);
	}

	public int getNumber()
	{
		return connectionCount;
	}

	public String getHostLabel()
    {
        // Fixed host label, as there is no socket.
        return "LOCALHOST";
    }
}
// end LocalSearchConnection
