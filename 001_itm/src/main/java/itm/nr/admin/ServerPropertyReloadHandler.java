package itm.nr.admin;

import itm.nr.util.ServerProperties;

import java.io.PrintStream;

/**
 * Handles the SERVER_PROP reload command: the properties are read again from 
 * their file, dropping the values set since.
 */

class ServerPropertyReloadHandler extends ServerPropertyCommands
  implements AdminCommand 
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public ServerPropertyReloadHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    ServerProperties.reload();
    replyStatus(ErrorCodes.OK);
  }
}
