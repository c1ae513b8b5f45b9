package itm.nr.admin;

import itm.nr.catalog.$253;

import java.io.PrintStream;
import java.util.Vector;

class ShowFieldsFileCommand extends $309
  implements $114
{

  public ShowFieldsFileCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String nrindex;
    try {
      nrindex = (String) args.elementAt( 0 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      endOutput();
      return;
    }

    // show which fields file?
    String basePath = $253.findIndexPath( nrindex );
    if (basePath == null) {
      sendResponse( ERROR_NO_SUCH_INDEX );
      endOutput();
      return;
    }

    // send the response
    sendResponse( "0 OK" );

    // send the fields file contents
    sendFile( basePath + '/' + "Fields.lst" );

    endOutput();

  }

} // end class ShowFieldsFileCommand
