package itm.nr.admin;

import itm.nr.util.ConfigFile;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handles a FILE command that lists the properties of a file.
 */

class FilePropertiesHandler extends MapCommand
  implements AdminCommand 
{
  
  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public FilePropertiesHandler(PrintStream out) {
    super(out, 0);
  }

  /**
   * Handle a command.
   */
  public void execute(Request request) {
    this.request = request;
    Vector arguments = this.request.getArguments();
    String fileName;

    // Read arguments.

    try {
      fileName = (String)arguments.elementAt(0);
    } catch(ArrayIndexOutOfBoundsException e) {

      replyStatus(ErrorCodes.SYNTAX_ERROR);
      replyEnd();
      return;
    }

    replyStatus(ErrorCodes.OK);

    // Load the properties.

    ConfigFile properties;

    try {
      properties = loadProperties(fileName);

      // Create the property lines.

      Enumeration propertyNames = properties.propertyNames();
      String propertyName;
      String propertyValue;
      
      while(propertyNames.hasMoreElements()) {
        propertyName = (String)propertyNames.nextElement();
        propertyValue = properties.getProperty(propertyName);
        replyLine(propertyName + ' ' + propertyValue);
      }
    } catch(IOException e) {
      // No such properties file.
    }

    replyEnd();
  }
}
