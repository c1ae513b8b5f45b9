package itm.nr.admin;

import itm.nr.catalog.$253;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadStopTermsCommand extends $163
  implements $114
{

  public LoadStopTermsCommand( PrintStream out )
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
      return;
    }

    // load stop terms into which catalog?
    String basePath = $253.findIndexPath( nrindex );
    if (basePath == null) {
      sendResponse( ERROR_NO_SUCH_INDEX );
      return;
    }
    try {
      loadStopTerms( basePath );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_OPEN_STOP_TERMS );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class LoadStopTermsCommand
