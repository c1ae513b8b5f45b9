/*
 * Resolves an index name to its directory and calls the inherited loadStopTerms on that path. It
 * replies with a syntax error, ERROR_NO_SUCH_INDEX or ERROR_OPEN_STOP_TERMS, or with "0 OK" on
 * success.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadStopTermsCommand extends StopTermCommands
  implements AdminCommand
{

  public LoadStopTermsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String nrindex;
    try {
      nrindex = (String) args.elementAt( 0 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // load stop terms into which catalog?
    String basePath = DatabaseCatalog.getPath( nrindex );
    // A null path from DatabaseCatalog means the index is unknown, so loadStopTerms is never
    // reached.
    if (basePath == null) {
      replyStatus( ERROR_NO_SUCH_INDEX );
      return;
    }
    try {
      // Any IOException here becomes ERROR_OPEN_STOP_TERMS.
      loadStopTerms( basePath );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_OPEN_STOP_TERMS );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class LoadStopTermsCommand
