package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class SetContentsCommand extends $213
  implements $114
{

  public SetContentsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the request command line
    request = req;
    String cl = request.getCommandLine();
    int i = cl.indexOf( "SET_CONTENTS" );
    String contents;
    try {
      contents = cl.substring( i + "SET_CONTENTS".length() + 1 );
    }
    catch (StringIndexOutOfBoundsException sioobex) {
      // no string so make it empty
      contents = "";
    }

    // set the contents
    try {
      $213.setContents( contents );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_SET_CONTENTS );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class SetContentsCommand
