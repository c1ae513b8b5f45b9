package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class SetContentsCommand extends FormatCommands
  implements AdminCommand
{

  public SetContentsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the request command line
    request = req;
    String cl = request.getLine();
    int i = cl.indexOf( SET_CONTENTS_COMMAND );
    String contents;
    try {
      contents = cl.substring( i + SET_CONTENTS_COMMAND.length() + 1 );
    }
    catch (StringIndexOutOfBoundsException sioobex) {
      // no string so make it empty
      contents = "";
    }

    // set the contents
    try {
      FormatCommands.writeLine( contents );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_SET_CONTENTS );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class SetContentsCommand
