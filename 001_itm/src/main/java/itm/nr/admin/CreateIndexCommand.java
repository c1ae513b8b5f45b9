package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class CreateIndexCommand extends $80
  implements $114
{

  public CreateIndexCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String index;
    boolean indexExists;
    try {
      index = (String) args.elementAt( 0 );
      indexExists = true;
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      return;
    }

    // an index that cannot be looked up does not exist yet
    try {
      $253.checkIndexExists( index );
    }
    catch (ItemNotFoundException infex) {
      indexExists = false;
    }
    catch (IOException ioex) {
      indexExists = false;
    }
    if (indexExists) {
      sendResponse( ERROR_INDEX_EXISTS );
      return;
    }

    // create the new index
    try {
      $253.createIndex( index );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_CREATE_INDEX );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class CreateIndexCommand
