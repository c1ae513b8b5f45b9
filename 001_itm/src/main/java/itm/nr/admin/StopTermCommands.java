package itm.nr.admin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Commands for the stop terms of a NRindex. The list being edited is static, 
 * so it is shared by every instance: terms go to a temporary file and reach 
 * the NRindex's stop term file only when it is saved.
 */

public class StopTermCommands extends CommandGroup {

  /**
   * The name of the stop term file of a NRindex.
   */
  private static final String STOP_FILE_NAME = "StopWord.lst";

  /**
   * The name of the temporary file used when saving the stop terms.
   */
  protected static final String TEMP_FILE_NAME = "StopWord.tmp";

  /**
   * The stream to use for writing to the temporary file.
   */
  private static FileOutputStream tempStream = null;

  /**
   * The stream to use for writing to the temporary file.
   */
  private static PrintStream tempOut = null;

  /**
   * The directory of the NRindex whose stop terms are being edited.
   */
  private static String directory = null;

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public StopTermCommands(PrintStream out) {
    super(out);

    handlers = new Hashtable();
    handlers.put("GET_DEFAULT", new StopWordsCommand(out));
    handlers.put("GET", new StopWordFileCommand(out));
    handlers.put("NEW", new LoadStopTermsCommand(out));
    handlers.put("SET", new StopTermCommand(out));
    handlers.put("SAVE", new SaveStopTermsCommand(out));
  }

  /**
   * Constructor for derived classes; creates no handlers.
   *
   * @param out The output stream to write responses to.
   * @param i Unused.
   */
  public StopTermCommands(PrintStream out, int i) {
    super(out);
  }

  /**
   * Sends each word of a stop word file as a quoted line. A file that 
   * cannot be read gives no lines.
   *
   * @param file The path of the file.
   */
  protected void loadStopWords(String file) {
    FileInputStream in;

    try {
      in = new FileInputStream(file);
    } catch(IOException e) {
      return;
    }

    DataInputStream reader = new DataInputStream(in);
    String word;

    try {
      while((word = reader.readLine()) != null) {
        word = word.trim();

        if(word.length() != 0)
          replyLine("\"" + word + "\"");
      }
    } catch(IOException e) {
    }

    try {
      in.close();
    } catch(IOException e) {
    }
  }

  /**
   * Begins a new stop term list for a NRindex.
   *
   * @param path The directory of the NRindex.
   * @exception IOException If an I/O error occurs.
   */
  protected static void loadStopTerms(String path) throws IOException {

    rollback();
    directory = path;

    File file = new File(directory + '/' + STOP_FILE_NAME);

    if(file.exists() && !file.canWrite())
      throw new IOException();

    tempStream = new FileOutputStream(directory + '/' + TEMP_FILE_NAME);
    tempOut = new PrintStream(tempStream);
  }

  /**
   * Adds a term to the list begun by loadStopTerms.
   *
   * @param term The term.
   * @exception IOException If no list has been begun.
   */
  protected static void addStopTerm(String term) throws IOException {

    if(tempOut == null)
      throw new IOException();

    tempOut.println(term);
  }

  /**
   * Replaces the stop term file of the NRindex by the list.
   *
   * @exception IOException If no list has been begun or the file cannot be 
   * replaced.
   */
  protected static void saveStopTerms() throws IOException {

    if(tempOut == null)
      throw new IOException();

    closeTemp();

    File file = new File(directory + '/' + STOP_FILE_NAME);

    if(file.exists() && !file.delete())
      throw new IOException();

    if(!new File(directory + '/' + TEMP_FILE_NAME).renameTo(file))
      throw new IOException();
  }

  /**
   * Closes the temporary file.
   */
  private static void closeTemp() {
    tempOut.close();

    try {
      tempStream.close();
    } catch(IOException e) {
    }

    tempOut = null;
    tempStream = null;
  }

  /**
   * Discards a list that has not been saved.
   */
  public static void rollback() {

    if(tempOut == null)
      return;

    closeTemp();

    new File(directory + '/' + TEMP_FILE_NAME).delete();
  }
}
