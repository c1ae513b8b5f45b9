/*
 * Lists collectors by relaying the request to each enabled collector, waiting for every relay to
 * finish, and merging their results with the local collector list. The reply is "0 OK", then one
 * line per collector, then the end marker. While one collect is in progress, the get-all flag is
 * set, and any other request is answered from the local list alone without relaying.
 */
package itm.nr.admin;

import itm.nr.catalog.Collector;
import itm.nr.catalog.CollectorRegistry;
import itm.nr.catalog.CollectorRelay;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	Relays the request to the enabled collectors in the collector list and
 *	returns a complete, unique list of collectors. 
 */
class CollectCommand extends AltServerCommands implements AdminCommand
{
	public CollectCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	/** 
	 *	Execute the command.
	 *
	 *	@param o  The request the admin command is from.
	 */
	public void execute(Request o)
	{
		request = o;
		// The OK status goes out first, so a failure to read the registry still yields a valid,
		// empty listing.
		replyStatus("0 OK");
		Vector collectors;
		try {
			collectors = CollectorRegistry.getCollectors();
		}
		catch (Exception e) {
			replyEnd();
			return;
		}
		if (collectors.size() == 0) {
			replyEnd();
			return;
		}
		// The flag is set before relaying and cleared only after the reply ends, so an overlapping
		// request takes this local-only path.
		if (isGetAllEnabled()) {
			Log.log(toString(), "Still collecting", 2);
			for (int i=0; i<collectors.size(); ++i) {
				Collector c = (Collector) collectors.elementAt(i);
				Log.log(toString(), c.toString(), 2);
				if (c.enabled) {
					replyLine(c.toString());
				}
			}
			replyEnd();
			return;
		}
		setGetAllEnabled(true);
		Vector threads = new Vector();
		
		for (int i=0; i<collectors.size(); ++i) {
			Collector c = (Collector) collectors.elementAt(i);
			if (!c.enabled) {
				continue; 
			}
			try
			{
				Log.log(toString(), "Relaying :"+request.getLine()+" to "+ c.toString(), 2);
				threads.addElement(new CollectorRelay(request.getSource(), c,
							request.getLine()));
			}
			catch (IOException e)
			{
				Log.log(toString(), e, "Unable to collect");
			}
		}

		Log.log(toString(), "Waiting for collectors (" + threads.size() + 
				") to finish", 2);
		// Polls every 500 ms and stops once the scan reaches the end without finding a live relay.
		// With no relays, it exits after the first sleep.
		while (true)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e) { }
			int j;
			for (j=0; j<threads.size(); ++j)
			{
				if (((CollectorRelay) threads.elementAt(j)).isAlive())
				{
					break;
				}
			}
			if (j >= threads.size()) {
				break;
			}
		}
		Log.log(toString(), "Alt server collectors finished", 2);

		Hashtable h = new Hashtable();
		Hashtable r;
		for (int i=0; i<threads.size(); ++i)
		{
			r = ((CollectorRelay) threads.elementAt(i)).getResults();
			if (r != null)
			{
				Enumeration e = r.keys();
				String key;
				while (e.hasMoreElements())
				{
					key = (String) e.nextElement();
					h.put(key, r.get(key));
				}
			}
		}
		// Local collectors are added after the relayed results under the key "host:port". A
		// relayed entry with the same key, such as "a:80", is therefore replaced by the local one.
		for (int i=0; i<collectors.size(); ++i) {
			Collector c = (Collector) collectors.elementAt(i);
			h.put(c.host + ":" + c.port, c);
		}
		// Hashtable enumeration order is unspecified, so the order of reply lines can vary between
		// runs.
		Enumeration e = h.elements();
		while (e.hasMoreElements()) {
			Collector c = (Collector) e.nextElement();
			replyLine(c.toString());
		}
		replyEnd();
		setGetAllEnabled(false);
	}

}
