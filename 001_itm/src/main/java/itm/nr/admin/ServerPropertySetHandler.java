package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;
import itm.nr.util.ServerProperties;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Handles the SERVER_PROP set command.
 */

class ServerPropertySetHandler extends ServerPropertyCommands
  implements AdminCommand 
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public ServerPropertySetHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    Vector arguments = this.request.getArguments();
    String name;
    String value;

    // Read arguments.

    try {
      name = (String)arguments.elementAt(0);
      value = (String)arguments.elementAt(1);
    } catch(ArrayIndexOutOfBoundsException e) {
      replyStatus(ErrorCodes.SYNTAX_ERROR);
      return;
    }

    // Set the property.

    try {
      ServerProperties.setProperty(name, value);
    } catch(ItemNotFoundException e) {
      replyStatus(ErrorCodes.UNKNOWN_PROPERTY);
      return;
    }

    replyStatus(ErrorCodes.OK);
  }
}
