/*
 * Lists the alternate servers recorded for one index, one line per server from its toString,
 * closed by replyEnd. This is a multi-line reply, so every path, including the syntax error, ends
 * with replyEnd.
 */
package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServerCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ListAlternateServersCommand extends AltServerCommands
  implements AdminCommand
{

  public ListAlternateServersCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String index;
    try {
      index = (String) args.elementAt( 0 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      replyEnd();
      return;
    }

    // send the response
    replyStatus( "0 OK" );

    // gather the alternate servers to list
    try {
      // "0 OK" has already gone out, so a lookup failure cannot change the status.
      // ItemNotFoundException or IOException simply yields an empty or truncated list.
      Vector servers = AlternateServerCatalog.listAlternateServers( index );
      for (int i = 0; i < servers.size(); i++) {
        AlternateServer server = (AlternateServer) servers.elementAt( i );
        replyLine( server.toString() );
      }
    }
    catch (ItemNotFoundException infex) {
    }
    catch (IOException ioex) {
    }

    replyEnd();

  }

} // end class ListAlternateServersCommand
