package itm.nr.admin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/*
 * AdminCommandSet
 *
 * Command set for NRserver in nradmin mode
 *
 */

public class AdminCommandSet extends CommandGroup {
        public static final String NAME = "nradmin";

	private static final String PING = "PING";
	private static final String LOGIN = "LOGIN";
	private static final String GET_VERSION = "GET_VERSION";
	private static final String PASSWORD = "PASSWORD";

	private static final String PASSWORD_FILE = "Password";

	/** access level passed to the commands **/
	protected int accessLevel;

	/** the session LOGIN opens: the connection's port, by which AdminSessions keys it **/
	protected final int ROOT_SESSION;

	/**
	 * Create a new command set
	 *
	 * @param out output stream
	 * @param level level of access
	 */

	public AdminCommandSet (PrintStream out, int level) {
		super (out);
		accessLevel = level;
		ROOT_SESSION = level;
		handlers = new Hashtable ();

		handlers.put (LOGIN, new LoginCommand (out, accessLevel));
		handlers.put (GET_VERSION, new VersionCommand (out, accessLevel));
		handlers.put (PASSWORD, new SetAdminPasswordCommand (out, accessLevel));
		handlers.put (PING, new NoOpPasswordCommand (out, accessLevel));
		handlers.put ("SHUTDOWN", new ShutdownCommand (out, accessLevel));
	}


	public AdminCommandSet (PrintStream out, int level, String protocol) {
		super (out);
		accessLevel = level;
		ROOT_SESSION = level;
	}

	/**
	 * Determine if the request requires authorization
	 *
	 * @param request request
	 * @return true unless it is a PING, LOGIN or GET_VERSION request
	 */

	public boolean requiresAccess (Request request) {
		if (!request.getCommand().equals(PING) &&
			!request.getCommand().equals(LOGIN) &&
			!request.getCommand().equals(GET_VERSION)) {

			return true;
		}
		return false;
	}


	/**
	 * Determine if the request requires password
	 *
	 * @param request request
	 * @return true unless it is a PING, LOGIN or PASSWORD request
	 */

	public boolean requiresPassword (Request request) {
		if (!request.getCommand().equals(PING) &&
			!request.getCommand().equals(LOGIN) &&
			!request.getCommand().equals(PASSWORD)) {

			return true;
		}
		return false;
	}

	/**
	 * Read the first line of a configuration file.
	 *
	 * @param fileName name of the configuration file
	 * @return  first line in the file
	 */

	public static String readFirstLine (String fileName) {
		FileInputStream ifs;
		String path;
		path = new StringBuffer("etc").append('/').append(fileName).toString();
		try {
			ifs = new FileInputStream (path);
		} catch (IOException e) {
			return "";
		}

		DataInputStream dis;
		dis = new DataInputStream (ifs);
		String firstLine;
		try {
			firstLine = dis.readLine();
			if (firstLine != null) {
				firstLine = firstLine.trim();
			} else {
				firstLine = "";
			}
		} catch (IOException e) {
			firstLine = "";
		}
		try {
			ifs.close ();
		} catch (IOException e) {
		}
		return firstLine;
	}

	/**
	 * Read system password file
	 *
	 * @return system password
	 */

	public static String readPassword () {
		return readFirstLine (PASSWORD_FILE);
	}

	/**
	 * Write password to system configuration file
	 *
	 * @param password password
	 */

	protected static void writePassword (String password) throws IOException {
		FileOutputStream ofs;
		String path;
		path = new StringBuffer("etc").append('/')
			.append(PASSWORD_FILE).toString();
		ofs = new FileOutputStream (path);
		PrintStream out;
		out = new PrintStream (ofs);
		out.println (password);
		try {
			ofs.close ();
		} catch (IOException e) {
		}
	}

}
