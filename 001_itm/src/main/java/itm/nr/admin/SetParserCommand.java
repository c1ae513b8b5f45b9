package itm.nr.admin;

import itm.nr.parse.$298;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetParserCommand extends $32
  implements $114
{

  public SetParserCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String extension, parser;
    try {
      extension = (String) args.elementAt( 0 );
      parser = (String) args.elementAt( 1 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      return;
    }

    // see if its a valid parser
    if (!$298.getParsers().containsKey(parser)) {
      sendResponse( ERROR_INVALID_PARSER );
      return;
    }

    // set the parser of the specified extension
    try {
      setExtension( extension, parser );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_SET_EXTENSION );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

} // end class SetParserCommand
