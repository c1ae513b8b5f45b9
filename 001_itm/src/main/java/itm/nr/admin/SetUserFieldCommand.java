/*
 * Records a user-defined field for an index through EntryStore.writeEntry, after checking the type
 * with the inherited isValidType.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetUserFieldCommand extends EntryStore
  implements AdminCommand
{

  public SetUserFieldCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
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
      replyStatus( "1 Syntax Error" );
      return;
    }

    // validate field type
    if (!isValidType( fieldType )) {
      replyStatus( "1 Syntax Error" );
      return;
    }
    
    // add the field
    try {
      // The argument order differs from the request: type first, then name, then index.
      EntryStore.writeEntry( fieldType, fieldName, index );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_SET_USER_FIELD );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class SetUserFieldCommand
