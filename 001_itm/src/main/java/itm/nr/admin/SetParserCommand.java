package itm.nr.admin;

import itm.nr.parse.ParserRegistry;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetParserCommand extends MapCommand
  implements AdminCommand
{

  public SetParserCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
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
      replyStatus( "1 Syntax Error" );
      return;
    }

    // see if its a valid parser
    if (!ParserRegistry.getParsers().containsKey(parser)) {
      replyStatus( ERROR_INVALID_PARSER );
      return;
    }

    // set the parser of the specified extension
    try {
      addExt( extension, parser );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_SET_EXTENSION );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

} // end class SetParserCommand
