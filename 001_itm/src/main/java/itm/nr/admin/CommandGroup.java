package itm.nr.admin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * A group of commands.
 */

public class CommandGroup implements RequestHandler, AdminErrors {

  /**
   * The request currently being handled.
   */
  protected Request request;

  /**
   * The command handlers for this command group. The index is the command 
   * name (String), the content, this object must implement AdminCommand.
   */
  protected Hashtable handlers;

  /**
   * The output stream to send the response to.
   */
  private PrintStream out;

  /**
   * Constructor.
   *
   * @param out The output stream to write responses to.
   */
  public CommandGroup(PrintStream out) {
    this.out = out;
  }

  /**
   * Handles a request from the client. Methods in derived classes should set 
   * the contents of the request field first, before reading any arguments.
   *
   * @param request The request to handle.
   */
  public void handle(Request request) {

    this.request = request;

    AdminCommand handler = 
      (AdminCommand)handlers.get(this.request.getCommand());

    if(handler == null) {

      replyStatus(ErrorCodes.SYNTAX_ERROR);
      return;
    }
    else
      handler.execute(request);
  }

  /**
   * Does a request require access.
   *
   * @param request The request to test.
   * @return True if the request requires access, false otherwise.
   */
  public boolean requiresAccess(Request request) {
    return true;
  }

  /**
   * Should the caller wait for the request to complete.
   *
   * @param request The request to test.
   * @return True if the caller should wait, false otherwise.
   */
  public boolean shouldWait(Request request) {
    return true;
  }

  /**
   * Should the request be logged.
   *
   * @param request The request to test.
   * @return True if the request should be logged, false otherwise.
   */
  public boolean shouldLog(Request request) {
    return true;
  }

  /**
   * Write a response status message to the client.
   *
   * @param status The resonse status.
   */
  protected void replyStatus(String status) {
    out.println(Request.getId() + " " + status);
  }

  /**
   * Write a response line to the client.
   *
   * @param text The text to send.
   */
  protected void replyLine(String text) {
    out.println(request.getTarget() + " " + text);
  }

  /**
   * Write each line of a file as a response line; a file that cannot be 
   * read sends none.
   *
   * @param path The path of the file.
   */
  protected void sendFile(String path) {
    BufferedReader reader;
    String line;

    try {
      reader = new BufferedReader(new FileReader(path));
    } catch(IOException e) {
      return;
    }

    try {
      while((line = reader.readLine()) != null)
        replyLine(line);

      reader.close();
    } catch(IOException e) {
    }
  }

  /**
   * Write the end of response message to the client.
   */
  protected void replyEnd() {
    out.println("END");
  }
}
