package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class SaveStopTermsCommand extends StopTermCommands
  implements AdminCommand
{

  public SaveStopTermsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // save the stop term file
    request = req;
    try {
      saveStopTerms();
    }
    catch (IOException ioex) {
      replyStatus( ERROR_SAVE_STOP_TERMS );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class SaveStopTermsCommand
