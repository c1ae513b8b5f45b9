/*
 * Handles the admin request that stops every index from using one alternate server, given its host
 * and port. Only the matching lines of the use file are dropped; the known-server catalog keeps
 * the server. A missing argument or non-numeric port replies with a syntax error.
 */
package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServerCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class AltDeleteHandler extends AltServerCommands
  implements AdminCommand
{

  public AltDeleteHandler( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    AlternateServer altServer = new AlternateServer();
    try {
      altServer.name = (String) args.elementAt( 0 );
      // Only host and port are set, because deleteAlternateServer matches on just those two; the
      // timeouts stay 0 and have no effect.
      altServer.port = Integer.parseInt( (String) args.elementAt( 1 ) );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }
    catch (NumberFormatException nfex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // the indexes stop using the server; it stays known
    try {
      AlternateServerCatalog.deleteAlternateServer( altServer, false );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_DELETE_ALTERNATE_SERVER );
      return;
    }

    replyStatus( "0 OK" );

  }

} // end class AltDeleteHandler
