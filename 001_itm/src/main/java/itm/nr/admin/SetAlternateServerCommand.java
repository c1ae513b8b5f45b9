/*
 * Assigns an alternate server, given by host and port, to an index through
 * AlternateServerCatalog.setAlternateServer with the final flag true. Unlike
 * UseAlternateServerCommand, it does not first check the pair with isKnownServer.
 */
package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServerCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetAlternateServerCommand extends AltServerCommands
  implements AdminCommand
{

  public SetAlternateServerCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String index, server;
    int port;
    try {
      index = (String) args.elementAt( 0 );
      server = (String) args.elementAt( 1 );
      // parseInt rejects values like "80x" or an empty string with NumberFormatException, which
      // gets the same syntax error reply as a missing argument.
      port = Integer.parseInt( (String) args.elementAt( 2 ) );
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

    // attempt to set the alternate server
    try {
      // Index, host and port are passed directly rather than the AlternateServer built above. An
      // unknown index (ItemNotFoundException) and an I/O failure both produce
      // ERROR_SET_ALTERNATE_SERVER.
      AlternateServerCatalog.setAlternateServer( index, server, port, true );
    }
    catch (ItemNotFoundException infex) {
      replyStatus( ERROR_SET_ALTERNATE_SERVER );
      return;
    }
    catch (IOException ioex) {
      replyStatus( ERROR_SET_ALTERNATE_SERVER );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class SetAlternateServerCommand
