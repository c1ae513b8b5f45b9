package itm.nr.admin;

import java.io.PrintStream;
import java.util.Date;

/**
 * Handles a SCHEDULE command that replies with the current time.
 */

class CurrentTimeHandler extends ScheduleCommands
  implements AdminCommand
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public CurrentTimeHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;

    replyStatus(ErrorCodes.OK);
    replyLine(DateFormatter.format(new Date()));
    replyEnd();
  }
}
