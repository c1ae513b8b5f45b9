/*
 * Hands a named format template to beginSave, but only after checking that the name resolves to a
 * file inside FormatTemplateCatalog's directory.
 */
package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadFormatTemplateCommand extends FormatCommands
  implements AdminCommand
{

  public LoadFormatTemplateCommand( PrintStream out )
  {
    super( out, 0 );
  }

  public void execute( Request req )
  {

    // fetch the arguments
    request = req;
    Vector args = request.getArguments();
    String template;
    try {
      template = (String) args.elementAt( 0 );
    }
    catch (ArrayIndexOutOfBoundsException aioobex) {
      replyStatus( "1 Syntax Error" );
      return;
    }

    // load it from the templates directory
    String templatesDirectory = FormatTemplateCatalog.getDirectory();
    try {
      // A name that escapes the directory gets the same reply as a failed load. The caller
      // therefore cannot tell an outside path from an unreadable one.
      if (!isInsideDirectory( templatesDirectory, template )) {
        replyStatus( ERROR_OPEN_TEMPLATE );
        return;
      }
      beginSave( templatesDirectory, template );
    }
    catch (IOException ioex) {
      replyStatus( ERROR_OPEN_TEMPLATE );
      return;
    }

    // send the response
    replyStatus( "0 OK" );

  }

  /**
   * Compares canonical paths. The base is given a trailing separator so that a sibling directory
   * sharing a prefix does not pass. With directory "/t", the name "../t2/a" becomes "/t2/a", which
   * does not start with "/t/", so the result is false. The name "sub/a" becomes "/t/sub/a", so the
   * result is true.
   */
  private static boolean isInsideDirectory( String directory, String name )
    throws IOException
  {
    String base = new File( directory + '/' ).getCanonicalPath();
    if (!base.endsWith( File.separator ))
      base += File.separator;
    return new File( directory + '/' + name ).getCanonicalPath().startsWith( base );
  }

} // end class LoadFormatTemplateCommand
