package itm.nr.admin;

import itm.nr.catalog.$285;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadFormatTemplateCommand extends $213
  implements $114
{

  public LoadFormatTemplateCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( $165 req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String template;
    try {
      template = (String) args.elementAt( 0 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      sendResponse( "1 Syntax Error" );
      return;
    }

    // load it from the templates directory
    String templatesDirectory = $285.getTemplateDirectory();
    try {
      if (!isInsideDirectory( templatesDirectory, template )) {
        sendResponse( ERROR_OPEN_TEMPLATE );
        return;
      }
      loadTemplate( templatesDirectory, template );
    }
    catch (IOException ioex) {
      sendResponse( ERROR_OPEN_TEMPLATE );
      return;
    }

    // send the response
    sendResponse( "0 OK" );

  }

  private static boolean isInsideDirectory( String directory, String name )
    throws IOException
  {
    String base = new File( directory + '/' ).getCanonicalPath();
    if (!base.endsWith( File.separator ))
      base += File.separator;
    return new File( directory + '/' + name ).getCanonicalPath().startsWith( base );
  }

} // end class LoadFormatTemplateCommand
