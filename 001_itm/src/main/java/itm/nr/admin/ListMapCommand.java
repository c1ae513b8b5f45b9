package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Lists the URL-to-directory map of a NRindex.
 */

class ListMapCommand extends MapCommand
  implements AdminCommand 
{
  
  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public ListMapCommand(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    Vector arguments = this.request.getArguments();
    String path;

    try {
      path = DatabaseCatalog.getPath((String)arguments.elementAt(0));
    } catch(ArrayIndexOutOfBoundsException e) {

      replyStatus(ErrorCodes.SYNTAX_ERROR);
      replyEnd();
      return;
    }

    if(path == null) {

      replyStatus(ErrorCodes.NO_SUCH_NRINDEX);
      replyEnd();
      return;
    }

    replyStatus(ErrorCodes.OK);

    try {
      listMap(path + '/' + "FileMap.lst");
    } catch(IOException e) {
    }

    replyEnd();
  }
}
