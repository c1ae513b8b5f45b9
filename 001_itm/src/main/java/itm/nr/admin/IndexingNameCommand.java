package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;

/**
 * Handles a DATABASE command that replies with the NRindex being indexed.
 */

class IndexingNameCommand extends AdminCommandProcessor
  implements AdminCommand
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public IndexingNameCommand(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    String building = DatabaseCatalog.getIndexingName();

    replyStatus(ErrorCodes.OK);

    // A rebuild of the active NRindex runs in its "$" copy.
    if(building.length() > 0) {
      if(building.startsWith("$"))
        building = building.substring(1);

      replyLine("\"" + building + "\"");
    }

    replyEnd();
  }
}
