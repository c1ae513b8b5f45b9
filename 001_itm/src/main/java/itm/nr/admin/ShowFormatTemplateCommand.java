package itm.nr.admin;

import itm.nr.catalog.$285;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ShowFormatTemplateCommand extends $213
  implements $114
{

  public ShowFormatTemplateCommand( PrintStream out )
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
      endOutput();
      return;
    }

    // make sure the template exists in templates directory
    String templatesDirectory = $285.getTemplateDirectory();
    File templateFile = new File(templatesDirectory, template);
    if (!templateFile.exists()) {
      sendResponse( ERROR_NO_SUCH_TEMPLATE );
      endOutput();
      return;
    }
    try {
      if (!isInsideDirectory( templatesDirectory, template )) {
        sendResponse( ERROR_NO_SUCH_TEMPLATE );
        endOutput();
        return;
      }
    }
    catch (IOException ioex) {
      sendResponse( ERROR_NO_SUCH_TEMPLATE );
      endOutput();
      return;
    }

    // open the contents file if possible
    FileInputStream contentsFile;
    try {
      contentsFile = new FileInputStream(templatesDirectory + '/' + template);
    }
    catch (IOException ioe) // not found
    {
      sendResponse( ERROR_NO_SUCH_TEMPLATE );
      endOutput();
      return;
    }

    // setup to read it
    DataInputStream rawStream = new DataInputStream( contentsFile );

    // send the response
    sendResponse( "0 OK" );
    
    // send each line
    String next;
    while (true) {
      try {
        next = rawStream.readLine();
      }
      catch (IOException ioex) {
        break;
      }
      if (next == null)
        break;
      sendLine( next );
    }

    // clean up
    try {
      contentsFile.close();
    }
    catch (IOException ioex) {
    }

    endOutput();

  }

  private static boolean isInsideDirectory( String directory, String name )
    throws IOException
  {
    String base = new File( directory + '/' ).getCanonicalPath();
    if (!base.endsWith( File.separator ))
      base += File.separator;
    return new File( directory + '/' + name ).getCanonicalPath().startsWith( base );
  }

} // end class ShowFormatTemplateCommand
