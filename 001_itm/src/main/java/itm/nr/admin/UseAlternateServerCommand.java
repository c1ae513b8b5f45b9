package itm.nr.admin;

import itm.nr.catalog.$275;
import itm.nr.catalog.$338;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class UseAlternateServerCommand extends $194
  implements $114
{

  public UseAlternateServerCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String index, server;
    int port;
    try {
      index = (String) args.elementAt( 0 );
      server = (String) args.elementAt( 1 );
      port = Integer.parseInt( (String) args.elementAt( 2 ) );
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

    // make sure this is a known server
    if (!$338.isKnownServer( server, port )) {
      sendResponse( ERROR_UNKNOWN_ALTERNATE_SERVER );
      return;
    }

    // attempt to set the alternate server
    try {
      $338.setAlternateServer( index, server, port, false );
    }
    catch (ItemNotFoundException infex) {
      sendResponse( ERROR_SET_ALTERNATE_SERVER );
      return;
    }
    catch (IOException ioex) {
      sendResponse( ERROR_SET_ALTERNATE_SERVER );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class UseAlternateServerCommand
