package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetUserFieldCommand extends $341
  implements $114
{

  public SetUserFieldCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String index, fieldName, fieldType;
    try {
      index = (String) args.elementAt( 0 );
      fieldName = (String) args.elementAt( 1 );
      fieldType = (String) args.elementAt( 2 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      return;
    }

    // validate field type
    if (!isValidFieldType( fieldType )) {
      sendResponse( "1 Syntax Error" );
      return;
    }
    
    // add the field
    try {
      $341.setUserField( index, fieldName, fieldType );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_SET_USER_FIELD );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class SetUserFieldCommand
