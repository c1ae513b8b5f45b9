package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Handles an INVERT command that starts indexing a NRindex.
 */

class InvertStartHandler extends InversionAdmin
  implements AdminCommand
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public InvertStartHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    boolean activateOnSuccess = false;
    String inverter;
    String index;
    boolean rebuild = false;
    Vector arguments = this.request.getArguments();

    // Read arguments.

    try {
      activateOnSuccess = ((String)arguments.elementAt(0)).equals("T");
      inverter = (String)arguments.elementAt(1);
      index = (String)arguments.elementAt(2);

      if(arguments.size() > 3)
        rebuild = ((String)arguments.elementAt(3)).equals("T");

    } catch(ArrayIndexOutOfBoundsException e) {
      replyStatus(ErrorCodes.SYNTAX_ERROR);
      return;
    }

    // Validate the NRindex.

    try {
      DatabaseCatalog.getState(index);
    } catch(ItemNotFoundException e) {
      replyStatus(ErrorCodes.NO_SUCH_NRINDEX);
      return;
    } catch(IOException e) {
      replyStatus(ErrorCodes.NO_SUCH_NRINDEX);
      return;
    }

    if(activeThread != null && activeThread.isAlive()) {

      // Already indexing.

      replyStatus(ErrorCodes.INDEXING_IN_PROGRESS);
      return;
    }

    // Start the indexing thread.

    activeThread = new FullInversionThread(index, activateOnSuccess, rebuild);
    replyStatus(ErrorCodes.OK);
  }
}
