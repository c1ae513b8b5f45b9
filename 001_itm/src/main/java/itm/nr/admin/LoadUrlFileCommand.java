/*
 * Resolves an index directory, chooses which list file name to use, then calls the inherited
 * beginList on that directory.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadUrlFileCommand extends IndexAdmin
  implements AdminCommand
{

  public LoadUrlFileCommand( PrintStream out )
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

    // loading which URL file?
    String basePath = DatabaseCatalog.getPath( nrindex );
    if (basePath == null) {
      replyStatus( ERROR_NO_SUCH_INDEX );
      return;
    }
    // A second argument equal to "MOD", in any letter case, selects "index.mod". Anything else,
    // including no second argument at all, selects "FileList.int". The && stops the cast from
    // running when only one argument was given. listName is assigned before beginList runs.
    if ((args.size() > 1) && ((String) args.elementAt(1)).equalsIgnoreCase("MOD"))
      listName = "index.mod";
    else
      listName = "FileList.int";
    try {
      beginList( basePath );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_OPEN_URL_FILE );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class LoadUrlFileCommand
