package itm.nr.admin;

import itm.nr.util.ConnectionThread;
import itm.nr.util.Settings;

import java.io.IOException;
import java.io.PrintStream;

/**
 * A connection to another server on behalf of an admin client: it sends the 
 * client's requests there and copies every reply line back to the client.
 */

public class ProxyRelay extends ConnectionThread {

  /**
   * The stream to the admin client.
   */
  private PrintStream client;

  /**
   * Connects to the other server and starts copying its replies.
   *
   * @param host The other server's host.
   * @param port The other server's admin port.
   * @param client The stream to the admin client.
   * @exception IOException If the connection cannot be made.
   */
  public ProxyRelay(String host, int port, PrintStream client) 
    throws IOException {

    super(host, port, 0, Settings.CONNECTION_PRIORITY);
    this.client = client;
    start();
  }

  /**
   * Sends a request to the other server.
   *
   * @param request The request line.
   */
  public void send(String request) {
    out.println(request);
  }

  /**
   * Copies the other server's replies to the client until it closes the 
   * connection.
   */
  public void run() {
    String line;

    try {
      while((line = reader.readLine()) != null)
        client.println(line);
    } catch(IOException e) {
    }

    close();
  }

  /**
   * Closes the connection to the other server; declared here so that 
   * AdminConnection may call it.
   */
  protected synchronized void close() {
    super.close();
  }
}
