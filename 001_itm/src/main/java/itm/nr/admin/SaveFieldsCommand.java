/*
 * Calls the inherited close with a flag taken from the single option argument, and reports
 * ERROR_SAVE_FIELDS if it fails.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SaveFieldsCommand extends FieldsCommand
  implements AdminCommand
{

  public SaveFieldsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    boolean addendum;
    try {
      String option = (String) args.elementAt( 0 );
      // Only the exact string "T" sets addendum. "t", "TRUE" or any other value gives false.
      addendum = option.equals( "T" );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // save in specified format
    try {
      // The addendum flag is passed through unchanged, and any IOException ends the request with
      // ERROR_SAVE_FIELDS.
      close( addendum );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_SAVE_FIELDS );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class SaveFieldsCommand
