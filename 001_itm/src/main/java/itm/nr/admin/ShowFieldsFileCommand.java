/*
 * Sends the Fields.lst file from an index's directory as a multi-line reply. Every path ends with
 * replyEnd, including the error paths.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;
import java.util.Vector;

class ShowFieldsFileCommand extends FieldsCommand
  implements AdminCommand
{

  public ShowFieldsFileCommand( PrintStream out )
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

    // show which fields file?
    String basePath = DatabaseCatalog.getPath( nrindex );
    // A null path from DatabaseCatalog means the index is unknown, so the reply is
    // ERROR_NO_SUCH_INDEX followed by replyEnd.
    if (basePath == null) {
      replyStatus( ERROR_NO_SUCH_INDEX );
      replyEnd();
      return;
    }

    // send the response
    replyStatus( "0 OK" );

    // send the fields file contents
    sendFile( basePath + '/' + "Fields.lst" );

    replyEnd();

  }

} // end class ShowFieldsFileCommand
