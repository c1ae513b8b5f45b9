package itm.nr.admin;

import itm.nr.catalog.$275;
import itm.nr.catalog.$338;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class DeleteAlternateServerCommand extends $194
  implements $114
{

  public DeleteAlternateServerCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String server;
    int port;
    try {
      server = (String) args.elementAt( 0 );
      port = Integer.parseInt( (String) args.elementAt( 1 ) );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      return;
    }
    catch (NumberFormatException nfex) {
      sendResponse( "1 Syntax Error" );
      return;
    }

    // construct the alternate server object
    $275 altServer = new $275();
    altServer.name = server;
    altServer.port = port;

    // attempt to delete the alternate server
    try {
      $338.deleteAlternateServer( altServer, true );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_DELETE_ALTERNATE_SERVER );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class DeleteAlternateServerCommand
