/*
 * Creates a new index entry in DatabaseCatalog. The command first probes the catalog with
 * getState, refuses with ERROR_INDEX_EXISTS if the name is found, and otherwise calls addDatabase
 * and replies "0 OK".
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class CreateIndexCommand extends AdminCommandProcessor
  implements AdminCommand
{

  public CreateIndexCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String index;
    boolean indexExists;
    try {
      index = (String) args.elementAt( 0 );
      // Starts as true; only an exception from the lookup below clears it.
      indexExists = true;
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // an index that cannot be looked up does not exist yet
    try {
      // The returned state is discarded. The call serves only as an existence test, and both
      // ItemNotFoundException and IOException are read as "not there yet".
      DatabaseCatalog.getState( index );
    }
    catch (ItemNotFoundException infex) {
      indexExists = false;
    }
    catch (IOException ioex) {
      indexExists = false;
    }
    if (indexExists) {
      replyStatus( ERROR_INDEX_EXISTS );
      return;
    }

    // create the new index
    try {
      // Runs only when the probe threw. An IOException here ends the request with
      // ERROR_CREATE_INDEX, and no "0 OK" is sent.
      DatabaseCatalog.addDatabase( index );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_CREATE_INDEX );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class CreateIndexCommand
