package itm.nr.admin;

import itm.nr.util.HelpTable;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/*
 * HelpCommandSet
 *
 * Command set for NRserver in nradmin mode
 *
 */

public class HelpCommandSet extends CommandGroup {

  /** help file name **/ 
	private static final String HELP_FILE = new StringBuffer("etc")
		.append('/').append("Help.cat").toString();

	public HelpCommandSet (PrintStream out) {
        super (out);
        handlers = new Hashtable ();

	handlers.put ("GET", new GetCommand (out));
    }

	public HelpCommandSet (PrintStream out, int level) {
        super (out);
    }

    protected String getHelp (String requestName) throws IOException {

	HelpTable helpTab;
	helpTab = new HelpTable();
	helpTab.load (HELP_FILE);

    	  String helpMsg;
    	  helpMsg = (String)helpTab.get (requestName);
    	  // Check if message is provided for the request
    	  if (helpMsg != null) {
    	  helpMsg = helpMsg.trim();
    	  // Check whether the message is empty
    	  if (helpMsg.length() != 0) {
    	   return helpMsg;
    	  }
    	 }
    	 // Help message is not provided - load default help message
    	 helpMsg = (String)helpTab.get ("DEFAULT");
    	return helpMsg;
    }

}
