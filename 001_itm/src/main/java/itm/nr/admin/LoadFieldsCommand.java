/*
 * Resolves an index name to its directory through DatabaseCatalog.getPath and passes that path to
 * the inherited open. The three possible replies are syntax error, no such index and open failure.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadFieldsCommand extends FieldsCommand
  implements AdminCommand
{

  public LoadFieldsCommand( PrintStream out )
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

    // loading which fields file?
    String basePath = DatabaseCatalog.getPath( nrindex );
    if (basePath == null) {
      replyStatus( ERROR_NO_SUCH_INDEX );
      return;
    }
    try {
      // IOException from open becomes ERROR_OPEN_FIELDS_FILE.
      open( basePath );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_OPEN_FIELDS_FILE );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class LoadFieldsCommand
