package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Handles a FILE command for the extensions list of a NRindex.
 */

class ExtensionsHandler extends MapCommand
  implements AdminCommand 
{
  
  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public ExtensionsHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    Vector arguments = this.request.getArguments();
    String index;

    // Read arguments.

    try {
      index = (String)arguments.elementAt(0);
    } catch(ArrayIndexOutOfBoundsException e) {

      replyStatus(ErrorCodes.SYNTAX_ERROR);
      replyEnd();
      return;
    }

    // Find the NRindex.

    String fileName = DatabaseCatalog.getPath(index);

    if(fileName == null) {

      replyStatus(ErrorCodes.NO_SUCH_NRINDEX);
      replyEnd();
      return;
    }

    // fileName is the directory of the NRindex.
    // Complete the path to the extensions file.

    fileName += '/' + "Ext.lst";

    replyStatus(ErrorCodes.OK);

    try {
      listMap(fileName);
    } catch(IOException e) {
    }

    replyEnd();
  }
}
