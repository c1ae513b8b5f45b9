package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Commands for scheduling admin requests.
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
    handlers.put("SET", new ScheduleCommand(out));
    handlers.put("GET", new ListSchedulesCommand(out));
    handlers.put("DELETE", new DeleteScheduleCommand(out));
    handlers.put("GET_TIME", new CurrentTimeHandler(out));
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
