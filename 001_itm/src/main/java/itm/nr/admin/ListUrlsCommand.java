package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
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
    FileInputStream listFile;
    try {
      listFile = new FileInputStream( basePath + '/' + fileName );
    }
    catch (IOException ioex) {
      replyEnd();
      return;
    }
    DataInputStream rawStream = new DataInputStream( listFile );
    String next;
    try {
      while ((next = rawStream.readLine()) != null)
        replyLine( next );
    }
    catch (IOException ioex) {
    }

    // clean up
    try {
      listFile.close();
    }
    catch (IOException ioex) {
    }

    replyEnd();

  }

} // end class ListUrlsCommand
