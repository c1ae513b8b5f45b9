package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Commands for querying statistics.
 */

public class StatCommands extends CommandGroup 
  implements RequestHandler
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public StatCommands(PrintStream out) {
    super(out);

    handlers = new Hashtable();
    handlers.put("GET", new StatsCommand(out));
  }

  /**
   * Constructor for derived classes; creates no handlers.
   *
   * @param out The output stream to write responses to.
   * @param i Unused.
   */
  public StatCommands(PrintStream out, int i) {
    super(out);
  }
}
