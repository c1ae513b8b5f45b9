package itm.nr.admin;

import itm.nr.util.LineParser;
import itm.nr.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;

/**
 *	A thread that is constantly sending scheduled messages from the schedule
 *	queue.
 */
public class MessageSender extends Thread
{

	private String host;
	private int port;

	/** 
	 *	Creates the sender.
	 *
	 *	@param host	The host to create connections to.
	 *	@param port	The port to create connections to.
	 *	@param priority	The priority to run in.
	 */
	public MessageSender(String host, int port, int priority)
	{
		this.host = host;
		this.port = port;
		setPriority(priority);
		// The thread starts as soon as it is constructed; fields are set before start.
		start();
	}
	
	/** 
	 *	Runs the thread. Every half a minute it checks if a message needs to be
	 *	sent. If so it will log into the admin system and then send the
	 *	message.
	 */
	public void run()
	{
		// message kept for a retry after an "already logged in" reply
		IndexEntry pending = null;
		
		while (true) {
			Thread.yield();
			try {
				// Polls every 30 seconds, so a due message can be sent up to this late.
				Thread.sleep(30000);
			}
			catch (InterruptedException e) { }
			IndexEntry sm;
			// takeNext has already removed this message from the queue, so it is only retried
			// while held here.
			if (pending != null) {
				sm = pending;
			}
			else {
				sm = Scheduler.takeNext();
				if (sm == null) {
					continue;
				}
			}
			Socket s;
			DataInputStream din;
			PrintStream pout;
			try {
				s = new Socket(host, port);
			}
			catch (IOException e) {
				// A message just taken from the queue is not retried after this; a held one stays
				// held.
				Log.log(toString(), "Unable to connect to myself for sending scheduled message: " + sm.name, 1);
				continue;
			}
			try {
				din = new DataInputStream(s.getInputStream());
				pout = new PrintStream(s.getOutputStream());
			}
			catch (IOException e) {
				try {
					s.close();
				}
				catch (IOException ie) { }
				Log.log(toString(), "Unable to create streams for sending scheduled message: " +
						sm.name, 1);
				continue;
			}
			Log.log(toString(), "Scheduling message: " + sm.name, 0);
			Log.log(toString(), "Attempt to login for scheduling message", 2);
			// Logs into its own admin port as nradmin with the current password.
			pout.println("NRCP" + '/' + "1.0" + " ADMIN LOGIN " + "nradmin" + " " + AdminCommandSet.readPassword());
			String reply = readReply(din);
			if (reply.length() == 0) {
				Log.log(toString(), "Unable to login for sending scheduled message: " + sm.name, 1);
				continue;
			}
			Vector v = LineParser.split(reply);
			Vector u = LineParser.split("9 Already logged in");
			// Compares the reply's second field with the code of "9 Already logged in", which is
			// "9".
			if (((String) v.elementAt(1)).equals(u.elementAt(0))) {
				Log.log(toString(), "Already logged in - retry later", 2);
				pending = sm;
				// Logs out, then waits a second before closing so the logout line goes out first.
				pout.println("NRCP" + '/' + "1.0" + " " + "ADMIN LOGOUT");
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) { }
				try {
					s.close();
				}
				catch (IOException ie) { }
				continue;
			}
			Log.log(toString(), "Login was OK", 2);
			pending = null;
			pout.println(sm.name);
			pout.println("NRCP" + '/' + "1.0" + " " + "ADMIN LOGOUT");
			// Ends on an empty line, end of stream or read error.
			while (true) {
				reply = readReply(din);
				if (reply.length() == 0) {
					break;
				}
				Log.log(toString(), "Reply for a scheduled message: " + reply, 0);
			}
			try {
				s.close();
			}
			catch (IOException e) { }
		}
	}

	/**
	 *	Reads a single reply from the admin system.
	 *
	 *	@param	reader	The stream to read from.
	 *	@return	The message read or the empty string on error or empty reply.
	 */
	private String readReply(DataInputStream reader)
	{
		String reply;
		try {
			reply = reader.readLine();
		}
		catch (IOException e) {
			return "";
		}
		if (reply == null) {
			return "";
		}
		// A literal "null" line also counts as no reply.
		if (reply.length() == 0 || reply.equals("null")) {
			return "";
		}
		return reply;
	}

}
