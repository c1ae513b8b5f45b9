package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Commands for working with display format templates.
 */

public class FormatCommands extends CommandGroup {

  /**
   * Returned by endSave when the format template has been saved.
   */
  protected static final int SAVE_OK = 0;

  /**
   * Returned by endSave when the format template could not be deleted because 
   * it is still referenced by a NRindex.
   */
  protected static final int SAVE_IN_USE = 1;

  /**
   * Returned by endSave when the format template could not be deleted because 
   * it is default.
   */
  protected static final int SAVE_IS_DEFAULT = 2;

  /**
   * The name of the temporary file used when saving a format template file.
   */
  protected static final String TEMP_FILE_NAME = "xxx.tmp";

  /**
   * The set contents command name.
   */
  protected static final String SET_CONTENTS_COMMAND = "SET_CONTENTS";

  /**
   * The stream to use for writing to the temporary file.
   */
  protected static FileOutputStream tempStream = null;

  /**
   * The stream to use for writing to the temporary file.
   */
  protected static PrintStream tempOut = null;

  /**
   * The number of lines written to the format template file.
   */
  private static int lineCount = 0;

  /**
   * The directory that contains the format template file.
   */
  private static String directory = null;

  /**
   * The name of the file.
   */
  private static String fileName = null;

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public FormatCommands(PrintStream out) {
    super(out);

    handlers = new Hashtable();
    handlers.put("GET_CATALOG", 
      new ListNamesCommand(out));
    handlers.put("GET_TAGS", 
      new TagsListCommand(out));
    handlers.put("GET_CONTENTS", 
      new ShowFormatTemplateCommand(out));
    handlers.put("NEW_CONTENTS", 
      new LoadFormatTemplateCommand(out));
    handlers.put("SAVE_CONTENTS", 
      new FormatSaveHandler(out));
    handlers.put(SET_CONTENTS_COMMAND, 
      new SetContentsCommand(out));
    handlers.put("GET", 
      new ListFormatsCommand(out));
    handlers.put("SET", 
      new SetFormatCommand(out));
  }

  /**
   * Constructor for derived classes; creates no handlers.
   *
   * @param out The output stream to write responses to.
   * @param i Unused.
   */
  public FormatCommands(PrintStream out, int i) {
    super(out);
  }

  /**
   * Begins the process of saving a format template file.
   *
   * @param dir The directory that the file is in.
   * @param name The file name without extension.
   * @exception IOException If an I/O error occurs.
   */
  protected static void beginSave(String dir, String name) 
    throws IOException {

    discardTemp();
    directory = dir;
    fileName = name;
    tempOut = null;
    tempStream = null;
    lineCount = 0;

    File file = new File(directory + '/' + fileName);

    if(file.exists() && !file.canWrite()) {
      throw new IOException();
    }

    tempStream = new FileOutputStream(directory + '/' + TEMP_FILE_NAME);
    tempOut = new PrintStream(tempStream);
  }

  /**
   * Writes a line to the format template file.
   *
   * @param text the line to write.
   * @exception IOException If an I/O error occurs.
   */
  protected static void writeLine(String text) 
    throws IOException {

    if(tempOut == null)
      throw new IOException();

    tempOut.println(text);
    ++lineCount;
  }

  /**
   * Discards any temporary file created for saving a format template file.
   */
  public static void discardTemp() {

    if(tempOut == null)
      // Not in a save operation.
      
      return;

    tempOut.flush();
    tempOut.close();

    try {
      tempStream.close();
    } catch(IOException e) {
    }

    tempOut = null;
    File file = new File(directory + '/' + TEMP_FILE_NAME);
    file.delete();
  }

  /**
   * Complete the save of a format template file.
   *
   * @return One of the SAVE_ values indicating the result of the operation.
   * @exception IOException If an I/O error occurs.
   */
  protected static int endSave() throws IOException {
    // Is a file being saved?

    if(tempOut == null)
      throw new IOException();

    tempOut.flush();
    tempOut.close();

    try {
      tempStream.close();
    } catch(IOException e) {
    }

    // PrintStream keeps write errors, such as a full disk, to itself: a temporary
    // file that was not written whole must not replace the template.

    boolean failed = tempOut.checkError();

    tempOut = null;
    tempStream = null;

    if(failed)
      throw new IOException();

    if(lineCount == 0) {
      // Remove the temporary file.

      File file = new File(directory + '/' + TEMP_FILE_NAME);
      file.delete();

      // Delete the format template.
      // First check that it's not a default template.

      Enumeration names = FormatTemplateCatalog.getDefaults().elements();
      String name;
      
      while(names.hasMoreElements()) {
        name = (String)names.nextElement();

        if(name.equals(fileName))
          return FormatCommands.SAVE_IS_DEFAULT;
      }

      if(FormatTemplateCatalog.isTemplateUsed(fileName))
        // The file is referenced.

        return FormatCommands.SAVE_IN_USE;

      // File isn't referenced, so delete it.

      file = new File(directory + '/' + fileName);

      if(!file.delete())
        throw new IOException();

      return FormatCommands.SAVE_OK;
    }

    lineCount = 0;

    // Delete old file. 

    File file = new File(directory + '/' + fileName);

    if(file.exists() && !file.delete())
      throw new IOException();

    // Rename temporary file.

    file = new File(directory + '/' + TEMP_FILE_NAME);

    if(!file.renameTo(new File(directory + '/' + fileName)))
      throw new IOException();

    return FormatCommands.SAVE_OK;
  }
}
