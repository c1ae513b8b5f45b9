package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class SaveStopTermsCommand extends $163
  implements $114
{

  public SaveStopTermsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // save the stop term file
    request = req;
    try {
      saveStopTerms();
    }
    catch (IOException ioex) {
      sendResponse( ERROR_SAVE_STOP_TERMS );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class SaveStopTermsCommand
