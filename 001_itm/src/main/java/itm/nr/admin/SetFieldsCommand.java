/*
 * Passes every request argument, trimmed, to the inherited addField in order, and replies once for
 * the whole batch.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetFieldsCommand extends FieldsCommand
  implements AdminCommand
{

  public SetFieldsCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    int numFields;
    try {
      // Reading element 0 serves only to reject an empty argument list with a syntax error.
      // numFields is then the full argument count.
      Object test = args.elementAt( 0 );
      numFields = args.size();
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // add each new field

    for (int i = 0; i < numFields; i++) {
      try {
        // Spaces around each name are removed, so " title " is added as "title".
        String fieldName = ((String) args.elementAt(i)).trim();
        addField( fieldName );
      }
      catch (IOException ioex) {
        // The loop stops at the first failure. Fields added before it are not removed, and the
        // reply is ERROR_SET_FIELD.
        replyStatus( ERROR_SET_FIELD );
        return;
      }
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // class SetFieldsCommand
