package itm.nr.admin;

import itm.nr.util.ServerProperties;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Handles the SERVER_PROP get command: one line for each property, its name 
 * and value in quotes.
 */

class ServerPropertyGetHandler extends ServerPropertyCommands
  implements AdminCommand 
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public ServerPropertyGetHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    Hashtable values = ServerProperties.getValues();
    Enumeration names = values.keys();

    replyStatus(ErrorCodes.OK);

    while(names.hasMoreElements()) {
      String name = (String)names.nextElement();
      replyLine("\"" + name + "\" \"" + values.get(name) + "\"");
    }

    replyEnd();
  }
}
