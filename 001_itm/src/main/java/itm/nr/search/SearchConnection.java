package itm.nr.search;

import itm.nr.util.$225;
import itm.nr.util.$270;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class SearchConnection extends $102 {

	private Socket socket;

	public SearchConnection(Socket sock, SearcherAllocator a, PrintStream ps) {
		super(a, ps);
		socket = sock;
	}

	public void $270(NrspResponse r, boolean s)
		throws IOException
	{
		$515.
			$1054(r, $513.$841(), s);
	}

	public void $259(String m, int l)
	{
		Log.
			log("SearchConnection " + socket.getPort()
				, m, l);
	}

	public void $264(Exception e, String msg)
	{
		Log.
			log("SearchConnection " + socket.getPort()
					, e, msg);
	}

	/**
	 * The socket's remote port serves as this connection's number, the same one shown in its log
	 * tags.
	 */
	public int $263()
	{
		return socket.getPort();
	}

	public String $274()
    {
        return $225.$798() + ":" + $270.$1017();
    }
}
// end SearchConnection
