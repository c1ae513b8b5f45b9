package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Commands for scheduling admin requests. The table is empty until its 
 * bodies are registered.
 */

public class ScheduleCommands extends CommandGroup {

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public ScheduleCommands(PrintStream out) {
    super(out);

    handlers = new Hashtable();
  }

  /**
   * Constructor for derived classes; creates no handlers.
   *
   * @param out The output stream to write responses to.
   * @param i Unused.
   */
  public ScheduleCommands(PrintStream out, int i) {
    super(out);
  }
}
