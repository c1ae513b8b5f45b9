package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/*
 * EnableCommandSet
 *
 * Command set for NRserver in nradmin mode
 *
 */

public class EnableCommandSet extends CommandGroup implements RequestHandler {

	/**
	 * Create a new command set
	 *
	 * @param out output stream
	 */

	public EnableCommandSet (PrintStream out) {
		super (out);
		handlers = new Hashtable ();
		handlers.put ("DISABLE", new PauseCommand (out));
		handlers.put ("ENABLE", new EnableCommand (out));
		handlers.put ("IS_ENABLED", new StatusCommand (out));
		handlers.put ("DISABLE_TRACKING", new SetSearchTrackingCommand (out));
		handlers.put ("RELOAD", new ReloadCommand (out));
	}

	public EnableCommandSet (PrintStream out, int level) {
		super (out);
	}

}
