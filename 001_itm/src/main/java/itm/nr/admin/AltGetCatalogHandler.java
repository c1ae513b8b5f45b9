/*
 * Handles the admin request that lists every known alternate server, one line each in the catalog
 * form host port connectTimeout timeout.
 */
package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServerCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class AltGetCatalogHandler extends AltServerCommands
  implements AdminCommand
{

  public AltGetCatalogHandler( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    request = req;

    // send the response
    replyStatus( "0 OK" );

    // list the known servers
    try {
      Vector servers = AlternateServerCatalog.listAlternateServers();
      for (int i = 0; i < servers.size(); i++) {
        AlternateServer server = (AlternateServer) servers.elementAt( i );
        replyLine( server.toString() );
      }
    }
    catch (IOException ioex) {
    }

    // OK was already sent, so a read error only cuts the list short or leaves it empty; the end
    // marker still follows.
    replyEnd();

  }

} // end class AltGetCatalogHandler
