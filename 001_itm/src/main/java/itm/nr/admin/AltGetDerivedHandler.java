package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServerCatalog;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Lists the alternate servers that a CASCADE search asks: those of the active index.
 */
class AltGetDerivedHandler extends AltServerCommands
  implements AdminCommand
{

  public AltGetDerivedHandler( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    request = req;

    // send the response
    replyStatus( "0 OK" );

    // none without an active index
    try {
      Vector servers = AlternateServerCatalog.listAlternateServers(
        DatabaseCatalog.getActiveName() );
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

} // end class AltGetDerivedHandler
