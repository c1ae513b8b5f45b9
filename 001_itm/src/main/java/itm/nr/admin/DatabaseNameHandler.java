package itm.nr.admin;

import itm.nr.catalog.NRindexes;

import java.io.PrintStream;

/**
 * Handles a DATABASE command that replies with the default NRindex.
 */

class DatabaseNameHandler extends DatabaseCommands
  implements CommandHandler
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
  public void handle(Request request) {
    this.request = request;
    String definition = NRindexes.getDefault();

    replyStatus(ErrorCodes.OK);

    if(definition.length() > 0) {
      if(definition.startsWith("$"))
        definition = definition.substring(1);

      replyLine("\"" + definition + "\"");
    }

    replyEnd();
  }
}
