package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;

/**
 * Handles a DATABASE command that replies with the default NRindex.
 */

class DatabaseNameHandler extends AdminCommandProcessor
  implements AdminCommand
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public DatabaseNameHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    String definition = DatabaseCatalog.getActiveName();

    replyStatus(ErrorCodes.OK);

    if(definition.length() > 0) {
      if(definition.startsWith("$"))
        definition = definition.substring(1);

      replyLine("\"" + definition + "\"");
    }

    replyEnd();
  }
}
