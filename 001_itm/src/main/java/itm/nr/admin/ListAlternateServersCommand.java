package itm.nr.admin;

import itm.nr.catalog.$275;
import itm.nr.catalog.$338;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ListAlternateServersCommand extends $194
  implements $114
{

  public ListAlternateServersCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String index;
    try {
      index = (String) args.elementAt( 0 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      endOutput();
      return;
    }

    // send the response
    sendResponse( "0 OK" );

    // gather the alternate servers to list
    try {
      Vector servers = $338.listAlternateServers( index );
      for (int i = 0; i < servers.size(); i++) {
        $275 server = ($275) servers.elementAt( i );
        sendLine( server.toString() );
      }
    }
    catch (ItemNotFoundException infex) {
    }
    catch (IOException ioex) {
    }

    endOutput();

  }

} // end class ListAlternateServersCommand
