package itm.nr.admin;

import itm.nr.parse.PageFetcher;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * FetchUrlCommand
 *
 * Process FETCH_URL command for NRserver in nradmin mode
 *
 */

class FetchUrlCommand extends IndexCommand
	implements AdminCommand {

	/**
	 * Create a new FETCH_URL command
	 *
	 * @param out output stream
	 */

	public FetchUrlCommand (PrintStream out) {
		super (out, 0);
	}

	/**
	 * Process the command
	 */

	public void execute(Request request) {
		this.request = request;
		Vector args = request.getArgs();
		URL url;
		try {
			url = new URL ((String)args.elementAt(0));
		} catch (ArrayIndexOutOfBoundsException e) {
			reply ("1 Syntax Error");
			return;
		} catch (MalformedURLException e) {
			reply ("1 Syntax Error");
			return;
		}

		/* Fetch the page */

		PageFetcher pf;
		if (!url.getProtocol().toLowerCase().equals("http")) {
			reply ("46 Unsupported internet protocol");
			return;
		}
		pf = new PageFetcher();
		try {
			pf.fetch (url);
		} catch (Exception e) {
			pf.close ();
			reply (new StringBuffer("8 Invalid URL ").append(e)
				.toString());
			return;
		}
		pf.close ();
		reply ("0 OK");
		return;
	}
}
