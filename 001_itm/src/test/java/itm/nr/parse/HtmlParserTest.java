/*
 * Starts an HttpServer on loopback that serves a fixed page, or 200000 bytes of 'x' at /long. It
 * then tests HttpSource against it: the fetched text, seeking, and closing the socket after a bad
 * reply. It also checks what HtmlParser extracts from the page. The page test creates a catalog
 * index "parse" in the working folder for field settings, and removes it again. The server and the
 * log of requested paths are static and shared by all tests of the class.
 */
package itm.nr.parse;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.catalog.CatalogState;
import itm.nr.util.DocumentText;
import itm.nr.util.FieldTable;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Documents fetched by HttpSource from a server on 127.0.0.1 and parsed by HtmlParser. Runs in
 * the tests' home folder, where the catalog keeps database/.
 */
public class HtmlParserTest {

  /**
   * The page has a title, meta tags that HTML.lst names, an h1, an HTML comment, and character
   * entities in named, decimal and hex forms.
   */
  private static final String PAGE = "<html><head><meta charset=\"utf-8\"><title>Coffee page</title>\n"
      + "<meta name=\"description\" content=\"About coffee\">\n"
      + "<meta name=\"Keywords\" content=\"Espresso, Latte\">\n"
      + "<meta name=\"dc.creator\" content=\"Ann &amp; Bob\">\n"
      + "</head><body><h1>Menu</h1><!-- not this -->\n<p>Tea &lt;hot&gt; &amp; caf&eacute; &#233;t&#xE9;"
      + "\n</body></html>";

  private static HttpServer server;
  private static String base;
  /**
   * Records each request's path in order, so a test can check what HttpSource asked for.
   */
  private static List<String> requested = new ArrayList<>();

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system pick a free port. base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requested.add(path);
      // The text is ASCII, so ISO-8859-1 gives one byte per character. The /long body is 200000
      // bytes.
      byte[] body = (path.equals("/long") ? "x".repeat(200000) : PAGE).getBytes("ISO-8859-1");
      // no Content-Length for /long: its body goes to a StreamSource
      exchange.sendResponseHeaders(200, path.equals("/long") ? 0 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  private static String read(HttpSource source) throws Exception {
    StringBuilder s = new StringBuilder();
    // Calls length() on each pass and reads one char per position, from wherever the source is
    // now.
    for (int i = 0; i < source.length(); i++) {
      s.append(source.readChar());
    }
    return s.toString();
  }

  @Test
  public void parsesADocumentAsTheInverterDoes() throws Exception {
    // Removes an index of this name left by an earlier run, so addDatabase starts anew.
    if (DatabaseCatalog.getPath("parse") != null) {
      DatabaseCatalog.removeDatabase("parse");
    }
    DatabaseCatalog.addDatabase("parse");
    DatabaseCatalog.setState("parse", CatalogState.STATE_INDEXING);
    String dir = DatabaseCatalog.getPath("parse");
    // HTML.lst and Fields.lst are written into the index folder. The FieldTable below reads
    // Fields.lst from there.
    Files.write(Paths.get(dir, "HTML.lst"),
        "description S\nkeywords K\ndc.creator K author\n".getBytes());
    Files.write(Paths.get(dir, "Fields.lst"), "author\nkeywords\n".getBytes());

    HttpSource source = new HttpSource();
    source.open(new URL(base + "/page.html"));
    HtmlParser parser = new HtmlParser(new FieldTable(dir + "/Fields.lst"));
    // The parser reads from the source set here. No other input is given to parse().
    parser.source = source;
    DocumentText text = parser.parse();
    source.close();
    // The index is removed before the assertions, so it goes even when one of them fails.
    DatabaseCatalog.removeDatabase("parse");

    assertEquals("Coffee page", text.getTitle().toString());
    assertEquals("Menu", text.getHeader().toString());
    // The body text keeps its entities as written. The line break before </body> comes out as one
    // trailing space.
    assertEquals("Tea &lt;hot&gt; &amp; caf&eacute; &#233;t&#xE9; ",
        text.getContents().toString());
    List<String> segments = new ArrayList<>();
    // DocumentParser.segments is static and holds the segments of the last parse.
    for (Object o : DocumentParser.segments) {
      TextSegment s = (TextSegment) o;
      segments.add((int) s.getKind() + " " + s.getText());
    }
    // The keyword and dc.creator segments are lowercased with their entities decoded. The
    // description, the title, the h1 and the HTML comment do not appear among them.
    assertEquals(List.of("3 espresso, latte", "2 ann & bob", "1 tea <hot> & caf\u00e9 \u00e9t\u00e9 "),
        segments);
  }

  @Test
  public void fetchesWholeBodies() throws Exception {
    HttpSource source = new HttpSource();
    // The query string is not part of the request path, and a URL with no path is requested as
    // "/".
    source.open(new URL(base + "?q=1"));
    assertEquals("/", requested.get(requested.size() - 1));
    // Opening again on the same HttpSource replaces its document, which is read whole below.
    source.open(new URL(base));
    assertEquals("/", requested.get(requested.size() - 1));
    assertEquals(PAGE, read(source));

    source.open(new URL(base + "/long"));
    // Without a Content-Length the body is still read to its end, 200000 chars.
    assertEquals(200000, source.length());
    // Seeks to the last char and back to 0, so both ends of the long body can be read.
    source.seek(199999);
    assertEquals('x', source.readChar());
    source.seek(0);
    assertEquals("x".repeat(200000), read(source));
    source.close();
  }

  @Test
  public void aFailedFetchClosesItsSocket() throws Exception {
    // A bare listener stands in as the HTTP server so that the test controls the raw reply.
    try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      String url = "http://127.0.0.1:" + listener.getLocalPort() + "/page.html";
      // Two bad replies: a 404 status and a Content-Length that is not a number.
      for (String reply : new String[] { "404 Not Found", "200 OK\r\nContent-Length: ten" }) {
        // open runs on its own thread and its exception is ignored. The test only checks what
        // happens to the socket.
        new Thread(() -> {
          try {
            new HttpSource().open(new URL(url));
          }
          catch (Exception e) {}
        }).start();
        try (Socket s = listener.accept()) {
          s.getOutputStream().write(("HTTP/1.0 " + reply + "\r\n\r\n").getBytes());
          // If HttpSource never closes its socket, a read blocks for 3 seconds and throws
          // SocketTimeoutException, which fails the test.
          s.setSoTimeout(3000);
          // the request, then the end of the stream once HttpSource has closed its socket
          InputStream in = s.getInputStream();
          // read returns -1 only once the other side has closed its socket.
          while (in.read() != -1) {}
        }
      }
    }
  }

  @Test
  public void aByteArraySourceKeepsItsOwnBytesAndEndsWhereItsStreamEnds() throws Exception {
    // Both sources are given a length of 5, but "cut" has only 3 bytes. first still reads its own
    // leading 'f'.
    ByteArraySource first = new ByteArraySource(new ByteArrayInputStream("first".getBytes()), 5);
    ByteArraySource cut = new ByteArraySource(new ByteArrayInputStream("cut".getBytes()), 5);
    assertEquals('f', first.read());
    // Position 3 is just past the 3 bytes, so the read must throw EOFException and never reach
    // fail.
    cut.seek(3);
    try {
      fail("read past the end of a cut stream: " + (int) cut.read());
    }
    catch (EOFException e) {}
  }
}
