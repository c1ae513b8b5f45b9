package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/*
 * EnableCommandSet
 *
 * Command set for NRserver in nradmin mode
 *
 */

public class EnableCommandSet extends BaseCommandSet implements CommandSet {

	/**
	 * Create a new command set
	 *
	 * @param out output stream
	 */

	public EnableCommandSet (PrintStream out) {
		super (out);
		commands = new Hashtable ();
		commands.put ("DISABLE", new DisableCommand (out));
		commands.put ("ENABLE", new EnableCommand (out));
		commands.put ("IS_ENABLED", new IsEnabledCommand (out));
	}

	public EnableCommandSet (PrintStream out, int level) {
		super (out);
	}

}
