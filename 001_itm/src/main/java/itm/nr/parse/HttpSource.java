/*
 * Fetches a document over a raw socket with an HTTP/1.0 GET, then serves its bytes as characters
 * through a CharSource. open runs connect, which sends the request, rejects a non-200 status and
 * reads Content-Length from the headers. It then builds an in-memory ByteArraySource or a
 * StreamSource over that input, closes the socket and seeks to 0. readChar, seek and position
 * delegate to that reader, so open must succeed before they are called.
 */
package itm.nr.parse;

import itm.nr.util.ServerProperties;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

/** retrieves documents from HTTP servers. */
public class HttpSource extends DocumentSource {

  private Socket socket = null;
  private int contentLength;
  private BufferedInputStream in;
  /**
   * Reused by every readLine call; each call clears it and returns a String copy.
   */
  private StringBuffer line = new StringBuffer(80);
  private String className = getClass().getName();

  protected static final int DEFAULT_PORT = 80;
  protected CharSource reader;

  public void open(URL url)
      throws IOException {
    try {
      connect(url);
      // Example: with a 100000-byte in-memory limit, Content-Length 5000 gives a 5000-byte
      // ByteArraySource, while 0 (absent) or 200000 falls through to StreamSource.
      if (contentLength != 0
          && contentLength <= ServerProperties
              .getMaxInMemoryLength()) {
        reader = new ByteArraySource(in, contentLength);
      }
      else {
        reader = new StreamSource(in);
        // length not returned by HTTP server, so take
        // it from the reader
        if (contentLength == 0) {
          contentLength = ((StreamSource)reader)
              .length();
        }
      }
    }
    finally {
      // The socket is closed once the reader is built, or once the fetch has failed.
      disconnect();
    }
    // reading starts again at offset 0
    seek(0);
  }

  public void close() {
    if (reader != null) {
      reader.close();
    }
  }

  public char readChar()
      throws EOFException, IOException {
    return reader.read();
  }

  public void seek(int pos)
      throws IOException {
    reader.seek(pos);
  }

  public int position() {
    return reader.position();
  }

  /** get content length */
  public int length() {
    // Zero until open has read the headers; afterwards it is the header value or, when that was
    // absent, the StreamSource length.
    return contentLength;
  }

  /** opens HTTP connection to specified URL and downloads 
      document. */
  private void connect(URL url)
      throws IOException {
    DataOutputStream out;
    String requestLine, version, status, str;
    StringTokenizer st;
    int port;

    String host = url.getHost();
    port = url.getPort();
    // URL.getPort returns -1 when the URL names no port, so port 80 is used.
    if (port < 0) {
      port = DEFAULT_PORT;
    }

    try {
      socket = new Socket(host, port);
    }
    catch (IOException e) {
      throw new IOException
          ("Unable to connect to " + host);
    }

    // The request target comes from getFile, which keeps the query; an empty path gets a leading
    // slash, so a URL with no path and query q=1 requests /?q=1, and one with neither requests /.
    requestLine =
        new StringBuffer
            ("GET ").append(url.getPath().length() == 0 ? "/" : "").append(url.getFile())
            .append(" HTTP")
            .append('/')
            .append("1.0\r\n")
            .append("User-Agent: NetResults")
            .append('/').append("1.2")
            .append(" [en]")
            .append(" (Java; 1.0.2")
            .append(")\r\n")
            .append("Host: ")
            .append(host).append("\r\n")
            .append("Accept: *")
            .append('/').append("*\r\n")
            .append("Accept-Charset: *\r\n")
            .append("\r\n")
            .toString();
    out = new DataOutputStream(socket
        .getOutputStream());
    try {
      out.writeBytes(requestLine);
    }
    catch (IOException e) {
      throw new IOException("Socket send error");
    }

    in = new BufferedInputStream(
        socket.getInputStream());

    // read response from server
    str = readLine();

    st = new StringTokenizer(str);
    // Example: the status line HTTP/1.1 404 Not Found gives status 404 and reason " Not Found", so
    // the message reads "HTTP Server returned: 404  Not Found for" plus the file, with two spaces
    // because each reason token gets its own leading space.
    if (st.countTokens() >= 3) {
      version = st.nextToken();
      status = st.nextToken();
      if (!status.equals("200")) {
        String reason = "";
        while (st.hasMoreTokens()) {
          reason = new StringBuffer
              (reason).append(" ")
              .append(st.nextToken())
              .toString();
        }
        str =
            new StringBuffer
                ("HTTP Server returned: ")
                .append(status)
                .append(" ")
                .append(reason)
                .append(" for ")
                .append(url.getFile())
                .toString();
        throw new IOException(str);
      }
    }

    // Reset before the headers so a missing Content-Length leaves 0, which open treats as an
    // unknown length.
    contentLength = 0;

    // read MIME header fields
    while ((str = readLine()).length() != 0) {
      st = new StringTokenizer(str);
      if (st.countTokens() >= 2
          && st.nextToken()
              .equalsIgnoreCase("Content-Length:")) {
        int length = Integer
            .parseInt(st.nextToken());
        // a negative length is treated as unknown
        contentLength = (length < 0) ? 0 : length;
      }
    }
  }

  /** closes HTTP connection. */
  private void disconnect() {
    if (socket != null) {
      try {
        socket.close();
      }
      catch (IOException e) {}
      socket = null;
    }
  }

  private String readLine()
      throws IOException {
    char c;
    line.setLength(0);

    try {
      while (true) {
        // Each byte maps directly to a char from 0 to 255; no charset decoding is done.
        c = readByte();

        switch (c) {
        // Carriage returns are dropped, so lines ending in CRLF or LF come back alike, without
        // terminators.
        case '\r':
          continue;

        case '\n':
          return line.toString();

        default:
          line.append(c);
        }
      }
    }
    catch (EOFException e) {}

    // eof found as last line in header
    return line.toString();
  }

  // reads a byte character
  private char readByte()
      throws EOFException, IOException {
    int b = in.read();
    if (b < 0) {
      throw new EOFException();
    }

    return (char) b;
  }
}
