package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Commands for setting and querying server properties.
 */

public class ServerPropertyCommands extends CommandGroup {

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public ServerPropertyCommands(PrintStream out) {
    super(out);

    handlers = new Hashtable();
    handlers.put("GET", 
      new ServerPropertyGetHandler(out));
    handlers.put("SET", 
      new ServerPropertySetHandler(out));
    handlers.put("RELOAD", 
      new ServerPropertyReloadHandler(out));
    handlers.put("LIST", new ListCommand(out));
  }

  /**
   * Constructor for derived classes; creates no handlers.
   *
   * @param out The output stream to write responses to.
   * @param i Unused.
   */
  public ServerPropertyCommands(PrintStream out, int i) {
    super(out);
  }
}
