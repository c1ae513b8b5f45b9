/*
 * Streams a format template from FormatTemplateCatalog's directory back to the client line by
 * line. Before opening the file it checks three things, in order: that the file exists, that its
 * canonical path lies inside the directory, and that it can be opened. All three failures share
 * ERROR_NO_SUCH_TEMPLATE, and every path finishes with replyEnd.
 */
package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ShowFormatTemplateCommand extends FormatCommands
  implements AdminCommand
{

  public ShowFormatTemplateCommand( PrintStream out )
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
      replyEnd();
      return;
    }

    // make sure the template exists in templates directory
    String templatesDirectory = FormatTemplateCatalog.getDirectory();
    File templateFile = new File(templatesDirectory, template);
    // The existence test alone does not stop names like "../x" that point at real files elsewhere;
    // the canonical-path check below handles those.
    if (!templateFile.exists()) {
      replyStatus( ERROR_NO_SUCH_TEMPLATE );
      replyEnd();
      return;
    }
    try {
      // A name can exist and still be refused here. For example, "../other/x" resolves outside the
      // templates directory and gets ERROR_NO_SUCH_TEMPLATE.
      if (!isInsideDirectory( templatesDirectory, template )) {
        replyStatus( ERROR_NO_SUCH_TEMPLATE );
        replyEnd();
        return;
      }
    }
    catch (IOException ioex) {
      replyStatus( ERROR_NO_SUCH_TEMPLATE );
      replyEnd();
      return;
    }

    // open the contents file if possible
    FileInputStream contentsFile;
    try {
      // Opening can still fail after the checks, for example on a directory or an unreadable file,
      // and that failure is reported the same way.
      contentsFile = new FileInputStream(templatesDirectory + '/' + template);
    }
    catch (IOException ioe) // not found
    {
      replyStatus( ERROR_NO_SUCH_TEMPLATE );
      replyEnd();
      return;
    }

    // setup to read it
    DataInputStream rawStream = new DataInputStream( contentsFile );

    // send the response
    replyStatus( "0 OK" );
    
    // send each line
    String next;
    while (true) {
      try {
        // Reads one line at a time and forwards each with replyLine. A null return marks end of
        // file.
        next = rawStream.readLine();
      }
      catch (IOException ioex) {
        // A read error ends the listing early. "0 OK" has already been sent, so the client
        // receives a partial body followed by replyEnd.
        break;
      }
      if (next == null)
        break;
      replyLine( next );
    }

    // clean up
    try {
      // A failure to close is ignored so that replyEnd is still sent.
      contentsFile.close();
    }
    catch (IOException ioex) {
    }

    replyEnd();

  }

  /**
   * The same canonical-path containment test as in LoadFormatTemplateCommand. The trailing
   * separator on the base stops a sibling such as "/t2" from matching "/t".
   */
  private static boolean isInsideDirectory( String directory, String name )
    throws IOException
  {
    String base = new File( directory + '/' ).getCanonicalPath();
    if (!base.endsWith( File.separator ))
      base += File.separator;
    return new File( directory + '/' + name ).getCanonicalPath().startsWith( base );
  }

} // end class ShowFormatTemplateCommand
