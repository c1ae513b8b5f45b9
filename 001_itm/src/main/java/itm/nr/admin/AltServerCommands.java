package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Commands for working with alternate targets.
 */

public class AltServerCommands extends CommandGroup {

  /**
   * The GET_ALL command.
   */
  protected static final String GET_ALL_COMMAND = "GET_ALL";

  /**
   * Should we allow GET_ALL.
   */
  private static boolean getAllEnabled = false;

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public AltServerCommands(PrintStream out) {
    super(out);

    handlers = new Hashtable();
    handlers.put("DELETE_CATALOG", 
      new DeleteAlternateServerCommand(out));
    handlers.put("GET_CATALOG", 
      new AltGetCatalogHandler(out));
    handlers.put("SET_CATALOG", 
      new SetAlternateServerCommand(out));
    handlers.put("DELETE", new AltDeleteHandler(out));
    handlers.put("GET", new ListAlternateServersCommand(out));
    handlers.put("SET", new UseAlternateServerCommand(out));
    handlers.put("GET_DERIVED", 
      new AltGetDerivedHandler(out));
    handlers.put(GET_ALL_COMMAND, new CollectCommand(out));
  }

  /**
   * Constructor for derived classes; creates no handlers.
   *
   * @param out The output stream to write responses to.
   * @param i Unused.
   */
  public AltServerCommands(PrintStream out, int i) {
    super(out);
  }

  /**
   * Does a request require access.
   *
   * @param request The request to test.
   * @return True if the request requires access, false otherwise.
   */
  public boolean requiresAccess(Request request) {

    if(request.getCommand().equals(GET_ALL_COMMAND))
      return false;

    return true;
  }

  /**
   * Is the GET_ALL command enabled.
   *
   * @return True if enabled, false otherwise.
   */
  protected static synchronized boolean isGetAllEnabled() {
    return getAllEnabled;
  }

  /**
   * Set whether the GET_ALL command is enabled.
   *
   * @param enabled True to enable the GET_ALL command, false otherwise.
   */
  protected static synchronized void setGetAllEnabled(boolean enabled) {
    getAllEnabled = enabled;
  }
}
