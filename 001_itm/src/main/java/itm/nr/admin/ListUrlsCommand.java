package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;
import java.util.Vector;

class ListUrlsCommand extends IndexAdmin
  implements AdminCommand
{

  public ListUrlsCommand( PrintStream out )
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
      replyEnd();
      return;
    }

    // listing which URL file? the same choice as NEW makes
    String basePath = DatabaseCatalog.getPath( nrindex );
    if (basePath == null) {
      replyStatus( ERROR_NO_SUCH_INDEX );
      replyEnd();
      return;
    }
    String fileName;
    if ((args.size() > 1) && ((String) args.elementAt(1)).equalsIgnoreCase("MOD"))
      fileName = "index.mod";
    else
      fileName = "FileList.int";

    // send the response
    replyStatus( "0 OK" );

    // send each entry; a missing list has none
    sendFile( basePath + '/' + fileName );

    replyEnd();

  }

} // end class ListUrlsCommand
