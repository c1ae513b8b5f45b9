package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SaveFieldsCommand extends $309
  implements $114
{

  public SaveFieldsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    boolean addendum;
    try {
      String option = (String) args.elementAt( 0 );
      addendum = option.equals( "T" );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      return;
    }

    // save in specified format
    try {
      saveFields( addendum );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_SAVE_FIELDS );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class SaveFieldsCommand
