package itm.nr.admin;

import itm.nr.search.SearchState;

import java.io.PrintStream;

class SetSearchTrackingCommand extends EnableCommandSet
  implements AdminCommand
{

  public SetSearchTrackingCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // record the request
    request = req;

    // tracking is always switched off
    SearchState.setCacheEnabled( false );

    // send the response
    replyStatus( "0 OK" );

  }

} // end class SetSearchTrackingCommand
