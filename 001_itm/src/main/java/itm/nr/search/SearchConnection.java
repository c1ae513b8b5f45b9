/*
 * Ties a search controller to a client socket: responses go through the inherited pager in the
 * request's format, and the socket's remote port tags every log line and serves as the connection
 * number.
 */
package itm.nr.search;

import itm.nr.util.LocalHost;
import itm.nr.util.ServerProperties;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class SearchConnection extends SearchController {

	private Socket socket;

	public SearchConnection(Socket socket, SearcherAllocator allocator, PrintStream out) {
		super(allocator, out);
		this.socket = socket;
	}

	public void replyResult(NrspResponse response, boolean withStatus)
		throws IOException
	{
		pager.
			writeResponse(response, request.getFormat(), withStatus);
	}

	public void log(String text, int level)
	{
		Log.
			log("SearchConnection " + socket.getPort()
				, text, level);
	}

	public void logError(Exception e, String msg)
	{
		Log.
			log("SearchConnection " + socket.getPort()
					, e, msg);
	}

	public int getNumber()
	{
		return socket.getPort();
	}

	/**
	 * Labels with this host's name and the configured search port, not the remote port used in
	 * logs.
	 */
	public String getHostLabel()
    {
        return LocalHost.getName() + ":" + ServerProperties.getSearchPort();
    }
}
// end SearchConnection
