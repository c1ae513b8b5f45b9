package itm.nr.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A thread serving one socket connection, either one accepted by the server or one it opens to
 * another server. Lines are read from <code>reader</code> and written to <code>out</code>.
 */
public class ConnectionThread extends Thread {

  /**
   * The connection's socket; it stays set after close.
   */
  protected Socket socket;

  /**
   * Reads what the other side sends.
   */
  protected DataInputStream reader;

  /**
   * Writes to the other side, flushing each line; null once the connection is closed.
   */
  protected PrintStream out;

  /**
   * Serves an accepted connection.
   * @param socket the accepted socket
   */
  public ConnectionThread (Socket socket) throws IOException {
    this.socket = socket;
    openStreams();
  }

  /**
   * Opens a connection to another server.
   * @param host the server's host
   * @param port the server's port
   * @param connectTimeout the seconds to wait for the connection, 0 for no limit
   * @param priority the priority of this thread
   */
  public ConnectionThread (String host, int port, int connectTimeout, int priority)
                                                                         throws IOException {
    socket = new Socket();
    socket.connect(new InetSocketAddress(host, port), connectTimeout * 1000);
    setPriority(priority);
    openStreams();
  }

  /**
   * Sets the seconds a read may wait, 0 for no limit.
   */
  public void setTimeout (int seconds) throws IOException {
    socket.setSoTimeout(seconds * 1000);
  }

  /**
   * Closes the streams and the socket; later calls do nothing.
   */
  protected synchronized void close () {
    if (out == null) {
      return;
    }

    out.close();
    out = null;
    try {
      reader.close();
      socket.close();
    }
    catch (IOException e) {}
  }

  private void openStreams () throws IOException {
    reader = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    out = new PrintStream(socket.getOutputStream(), true);
  }
}
