/*
 * Removes an alternate server, identified by host name and port, from AlternateServerCatalog. Each
 * outcome ends in a single status reply.
 */
package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServerCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class DeleteAlternateServerCommand extends AltServerCommands
  implements AdminCommand
{

  public DeleteAlternateServerCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String server;
    int port;
    try {
      server = (String) args.elementAt( 0 );
      // A missing argument and a non-numeric port produce the same reply. For example, "host abc"
      // fails in parseInt and gets "1 Syntax Error", just as a lone "host" does.
      port = Integer.parseInt( (String) args.elementAt( 1 ) );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }
    catch (NumberFormatException nfex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // construct the alternate server object
    AlternateServer altServer = new AlternateServer();
    altServer.name = server;
    altServer.port = port;

    // attempt to delete the alternate server
    try {
      // The catalog receives an AlternateServer built only from name and port, with no index
      // argument.
      AlternateServerCatalog.deleteAlternateServer( altServer, true );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_DELETE_ALTERNATE_SERVER );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class DeleteAlternateServerCommand
