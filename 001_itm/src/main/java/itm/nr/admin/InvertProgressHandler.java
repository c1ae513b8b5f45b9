package itm.nr.admin;

import itm.nr.util.Progress;

import java.io.PrintStream;

/**
 * Handles an INVERT command that reports the indexing progress.
 */

class InvertProgressHandler extends InversionAdmin
  implements AdminCommand
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public InvertProgressHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    Progress finished = new Progress();
    Progress total = new Progress();

    // Request the current amount of progress completed and the total progress.

    replyStatus(ErrorCodes.OK);

    InversionThread.copyCounts(finished, total);
    replyLine("PROGRESS " + finished.value + " " + total.value);

    // Request any error that may have occurred.

    String indexError = InversionThread.getMessage();

    if(indexError.length() != 0)
      replyLine("EXCEPTION \"" + indexError + "\"");

    replyEnd();
  }
}
