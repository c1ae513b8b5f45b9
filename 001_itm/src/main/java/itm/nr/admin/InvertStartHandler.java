package itm.nr.admin;

import itm.nr.catalog.NRindexes;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Handles an INVERT command that starts indexing a NRindex.
 */

class InvertStartHandler extends InvertCommands
  implements CommandHandler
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
  public void handle(Request request) {
    this.request = request;
    boolean keepDeleted = false;
    String inverter;
    String index;
    boolean deleteIndex = false;
    Vector arguments = this.request.getArguments();

    // Read arguments.

    try {
      keepDeleted = ((String)arguments.elementAt(0)).equals("T");
      inverter = (String)arguments.elementAt(1);
      index = (String)arguments.elementAt(2);

      if(arguments.size() > 3)
        deleteIndex = ((String)arguments.elementAt(3)).equals("T");

    } catch(ArrayIndexOutOfBoundsException e) {
      replyStatus(ErrorCodes.SYNTAX_ERROR);
      return;
    }

    // Validate the NRindex.

    try {
      NRindexes.validate(index);
    } catch(ItemNotFoundException e) {
      replyStatus(ErrorCodes.NO_SUCH_NRINDEX);
      return;
    } catch(IOException e) {
      replyStatus(ErrorCodes.NO_SUCH_NRINDEX);
      return;
    }

    if(indexThread != null && indexThread.isAlive()) {

      // Already indexing.

      replyStatus(ErrorCodes.INDEXING_IN_PROGRESS);
      return;
    }

    // Start the indexing thread.

    indexThread = new IndexingThread(index, keepDeleted, deleteIndex);
    replyStatus(ErrorCodes.OK);
  }
}
