package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Handles the FORMAT save_contents command.
 */

class FormatSaveHandler extends FormatCommands
  implements AdminCommand
{

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public FormatSaveHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;

    try {

      switch(FormatCommands.endSave()) {
        case FormatCommands.SAVE_IN_USE:
          replyStatus(ErrorCodes.FORMAT_REFERENCED);
          return;

        case FormatCommands.SAVE_IS_DEFAULT:

          // We don't support deleting default templates.

          replyStatus(ErrorCodes.DEFAULT_FORMAT_DELETE);
          return;
      }

    } catch(IOException e) {

      replyStatus(ErrorCodes.FORMAT_SAVE_FAILED);
      return;
    }

    replyStatus(ErrorCodes.OK);
  }
}
