package itm.nr.admin;

import itm.nr.parse.HttpSource;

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

class FetchUrlCommand extends MapCommand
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
		Vector args = request.getArguments();
		URL url;
		try {
			url = new URL ((String)args.elementAt(0));
		} catch (ArrayIndexOutOfBoundsException e) {
			replyStatus ("1 Syntax Error");
			return;
		} catch (MalformedURLException e) {
			replyStatus ("1 Syntax Error");
			return;
		}

		/* Fetch the page */

		HttpSource pf;
		if (!url.getProtocol().toLowerCase().equals("http")) {
			replyStatus ("46 Unsupported internet protocol");
			return;
		}
		pf = new HttpSource();
		try {
			pf.open (url);
		} catch (Exception e) {
			pf.close ();
			replyStatus (new StringBuffer("8 Invalid URL ").append(e)
				.toString());
			return;
		}
		pf.close ();
		replyStatus ("0 OK");
		return;
	}
}
