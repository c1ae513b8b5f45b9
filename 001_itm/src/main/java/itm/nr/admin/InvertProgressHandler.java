package itm.nr.admin;

import itm.nr.util.Progress;

import java.io.PrintStream;

/**
 * Handles an INVERT command that reports the indexing progress.
 */

class InvertProgressHandler extends InvertCommands
  implements CommandHandler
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
  public void handle(Request request) {
    this.request = request;
    Progress finished = new Progress();
    Progress total = new Progress();

    // Request the current amount of progress completed and the total progress.

    replyStatus(ErrorCodes.OK);

    IndexProgress.fillProgress(finished, total);
    replyLine("PROGRESS " + finished.value + " " + total.value);

    // Request any error that may have occurred.

    String indexError = IndexProgress.getError();

    if(indexError.length() != 0)
      replyLine("EXCEPTION \"" + indexError + "\"");

    replyEnd();
  }
}
