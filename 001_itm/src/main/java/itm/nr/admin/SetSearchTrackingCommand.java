package itm.nr.admin;

import itm.nr.search.$180;

import java.io.PrintStream;

class SetSearchTrackingCommand extends $1
  implements $114
{

  public SetSearchTrackingCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // record the request
    request = req;

    // tracking is always switched off
    $180.setCacheEnabled( false );

    // send the response
    sendResponse( "0 OK" );

  }

} // end class SetSearchTrackingCommand
