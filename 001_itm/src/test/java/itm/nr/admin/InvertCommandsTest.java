/*
 * Runs index builds and updates through the INVERT commands and checks their results in the index
 * files on disk. startServer logs in, creates index idx, and starts an in-process HTTP server on
 * the loopback address. Its handler serves one fixed page, answers /gone.html with 404, and holds
 * /slow.html until the release latch opens, counting down fetching first so a test knows the build
 * is mid-fetch. configure sets the HTML extensions and the URL list. Because builds run in the
 * background, waitForState, waitForError and waitForFile poll for their result. documents reads a
 * finished set of index files back into a map from "field:term" to document URLs.
 */
package itm.nr.admin;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import itm.nr.invert.IndexFileReader;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The INVERT commands, each job against a server started in a fresh copy of its home, on an index
 * made by DATABASE CREATE and configured by the URL, FILE, FIELDS, USERFIELDS and STOP_TERM
 * commands. The documents come from a folder of the home or from an HTTP server on 127.0.0.1,
 * whose page /slow.html is held until the test lets it go.
 */
public class InvertCommandsTest {

  private static final String OK = "NRCP/1.0 0 OK";

  private TestServer server;
  private Client c;
  private HttpServer http;
  private String site;
  /**
   * Opened by the HTTP handler on the first request for /slow.html, letting a test act while that
   * fetch is held.
   */
  private final CountDownLatch fetching = new CountDownLatch(1);
  /**
   * Opened by a test, or by stopServer, to let the held /slow.html request finish.
   */
  private final CountDownLatch release = new CountDownLatch(1);

  @Before
  public void startServer() throws Exception {
    server = new TestServer();
    c = server.connect();
    assertEquals(OK, c.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE idx"));

    // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      if (path.equals("/slow.html")) {
        fetching.countDown();
        try {
          // The wait is bounded at 20 seconds, so a test that never releases still ends; an
          // interrupt is swallowed and the page is sent anyway.
          release.await(20, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {}
      }
      byte[] page = ("<html><title>Fetched page</title><body>fetched words here</body></html>")
          .getBytes("ISO-8859-1");
      // /gone.html gets the same body, but with status 404, which the status test expects to end
      // its build with an error.
      exchange.sendResponseHeaders(path.equals("/gone.html") ? 404 : 200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    http.start();
    // The URL is built from the port actually bound, since port 0 was requested.
    site = "http://127.0.0.1:" + http.getAddress().getPort();
  }

  @After
  public void stopServer() throws Exception {
    // Opening release before stopping means a handler still holding /slow.html returns instead of
    // waiting out its 20 seconds.
    release.countDown();
    server.stop();
    if (http != null) {
      http.stop(0);
    }
  }

  /** Makes .html and .htm HTML files of the index, and its URL list the given entries. */
  private void configure(String... urls) throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_EXT idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_EXT .html HTML"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_EXT .htm HTML"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SAVE_EXT"));
    assertEquals(OK, c.send("NRCP/1.0 URL NEW idx"));
    for (String url : urls) {
      // Entries ending in "/" are sent with flag T and all others with F; the start test's comment
      // treats the former as folders to walk.
      assertEquals(OK, c.send("NRCP/1.0 URL SET " + (url.endsWith("/") ? "T " : "F ") + url + " H P T"));
    }
    assertEquals(OK, c.send("NRCP/1.0 URL SAVE"));
  }

  /** Waits for the index to reach the state. */
  private void waitForState(String name, int state) throws Exception {
    List<String> expected = Arrays.asList(OK, "DATABASE " + state);
    // Polls up to 200 times at 100 ms, about 20 seconds; the assert after it shows the last reply
    // if the state never came.
    for (int i = 0; i < 200 && !expected.equals(c.list("NRCP/1.0 DATABASE GET_STATE " + name)); i++) {
      Thread.sleep(100);
    }
    assertEquals(expected, c.list("NRCP/1.0 DATABASE GET_STATE " + name));
  }

  /** Waits for GET_STATUS to show an error, and returns its reply. */
  private List<String> waitForError() throws Exception {
    List<String> status = c.list("NRCP/1.0 INVERT GET_STATUS");
    // An error adds a third line after OK and PROGRESS, so fewer than three lines means none yet;
    // on timeout the last reply is returned for the caller to assert on.
    for (int i = 0; i < 200 && status.size() < 3; i++) {
      Thread.sleep(100);
      status = c.list("NRCP/1.0 INVERT GET_STATUS");
    }
    return status;
  }

  /** The documents of each term of a set of index files, by "field:term". */
  private static Map<String, TreeSet<String>> documents(File base) throws Exception {
    IndexFileReader index = new IndexFileReader(base.getPath());
    Map<String, TreeSet<String>> words = new TreeMap<>();
    try (RandomAccessFile idx = new RandomAccessFile(base + ".idx", "r")) {
      for (int i = 0; i < index.terms.length; i++) {
        // Each term's document set starts at offsets[i] in the .idx file; readSet fills the Vector
        // with int[] entries whose first element indexes into urls.
        idx.seek(index.offsets[i]);
        Vector set = new Vector();
        IndexFileReader.readSet(idx, set);
        TreeSet<String> urls = new TreeSet<>();
        for (Object d : set) {
          urls.add(index.urls[((int[]) d)[0]]);
        }
        // Keys join the field number and term, as "1:espresso"; TreeSet lets expected sets be
        // compared without regard to order.
        words.put(index.termFields[i] + ":" + index.terms[i], urls);
      }
    }
    return words;
  }

  @Test
  public void startBuildsTheIndexFromItsUrlList() throws Exception {
    File docs = new File(server.home, "docs");
    docs.mkdir();
    Files.writeString(new File(docs, "a.html").toPath(), "<html><head><title>Coffee notes</title>"
        + "<meta name=\"author\" content=\"Ann\"></head>"
        + "<body><h1>Roasting</h1><p>The espresso foo beans</p></body></html>");
    Files.writeString(new File(docs, "b.htm").toPath(), "<title>Tea</title><p>green espresso leaves</p>");
    Files.writeString(new File(docs, "c.txt").toPath(), "espresso");
    File other = new File(server.home, "other");
    other.mkdir();
    Files.writeString(new File(other, "d.html").toPath(), "<title>Outside</title>");
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_MAP idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_MAP http://127.0.0.1/docs/ " + docs));
    assertEquals(OK, c.send("NRCP/1.0 FILE SAVE_MAP"));
    assertEquals(OK, c.send("NRCP/1.0 FIELDS NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 FIELDS SET author"));
    assertEquals(OK, c.send("NRCP/1.0 FIELDS SAVE F"));
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS NEW idx \"\""));
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS SET x author 2"));
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS SAVE"));
    assertEquals(OK, c.send("NRCP/1.0 STOP_TERM NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 STOP_TERM SET foo"));
    assertEquals(OK, c.send("NRCP/1.0 STOP_TERM SAVE"));
    // a folder entry is walked, and a file entry mapped, inside its mapped folder only
    configure("http://127.0.0.1/docs/", site + "/page.html", "http://127.0.0.1/docs/../other/",
        "http://127.0.0.1/docs/../other/d.html");

    // With T the build ends in state 4 and idx becomes the active index; the other tests start
    // with F and wait for state 3.
    assertEquals(OK, c.send("NRCP/1.0 INVERT START T java idx"));
    waitForState("idx", 4);
    assertEquals(Arrays.asList(OK, "DATABASE \"idx\""), c.list("NRCP/1.0 DATABASE GET_ACTIVE"));
    assertTrue(Files.readAllLines(new File(server.home, "database/idx/db.inf").toPath())
        .contains("BUILD_TYPE=None"));
    List<String> info = c.list("NRCP/1.0 DATABASE GET_INFO idx");
    // Six lines: OK, the build date and the four file sizes, as for a built index in
    // DatabaseCommandsTest.
    assertEquals(6, info.size());
    assertFalse(info.contains("DATABASE \"Date of last build\" \"\""));
    assertFalse(info.contains("DATABASE \"Size of index.acc\" \"0\""));

    String a = "http://127.0.0.1/docs/a.html";
    String b = "http://127.0.0.1/docs/b.htm";
    IndexFileReader index = new IndexFileReader(server.home + "/database/idx/index");
    assertEquals(Arrays.asList("author"), Arrays.asList(index.fields));
    assertTrue("Ann".equalsIgnoreCase(
        (String) index.userFields[Arrays.asList(index.urls).indexOf(a)].get("author")));
    Map<String, TreeSet<String>> words = documents(new File(server.home, "database/idx/index"));
    // c.txt also holds "espresso" but is missing here, since only .html and .htm were configured
    // as HTML.
    assertEquals(new TreeSet<>(Arrays.asList(a, b)), words.get("1:espresso"));
    assertEquals(new TreeSet<>(Arrays.asList(a)), words.get("1:coffee"));
    assertEquals(new TreeSet<>(Arrays.asList(a)), words.get("1:roasting"));
    assertEquals(new TreeSet<>(Arrays.asList(a)), words.get("2:ann"));
    // The page fetched over HTTP is indexed under its real URL, with the words of its body.
    assertEquals(new TreeSet<>(Arrays.asList(site + "/page.html")), words.get("1:fetched"));
    // "foo" is in a.html but was set as a stop term, so it has no entry.
    assertNull(words.get("1:foo"));
    assertNull(words.get("1:the"));
    // The ".." entries reach outside the mapped docs folder, and d.html's title is not indexed.
    assertNull(words.get("1:outside"));
  }

  /** Waits for a file to have more bytes than the given number, or to be gone if that is -1. */
  private static void waitForFile(File file, long length) throws Exception {
    // A negative length waits for the file to vanish, any other waits for it to grow past that
    // many bytes; on timeout it returns quietly and the following asserts fail.
    for (int i = 0; i < 200 && (length < 0 ? file.exists() : file.length() <= length); i++) {
      Thread.sleep(100);
    }
  }

  @Test
  public void updateAddsAndRemovesTheListedDocumentsOrReReadsThem() throws Exception {
    File docs = new File(server.home, "docs");
    docs.mkdir();
    Files.writeString(new File(docs, "a.html").toPath(), "<title>Alpha</title><p>first</p>");
    Files.writeString(new File(docs, "b.html").toPath(), "<title>Beta</title><p>second</p>");
    Files.writeString(new File(docs, "c.html").toPath(), "<title>Gamma</title><p>third one</p>");
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_MAP idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_MAP http://127.0.0.1/docs/ " + docs));
    assertEquals(OK, c.send("NRCP/1.0 FILE SAVE_MAP"));
    String a = "http://127.0.0.1/docs/a.html";
    String b = "http://127.0.0.1/docs/b.html";
    String cUrl = "http://127.0.0.1/docs/c.html";
    configure(a, b);
    assertEquals(OK, c.send("NRCP/1.0 INVERT START F java idx"));
    waitForState("idx", 3);

    File dir = new File(server.home, "database/idx");
    // MOD starts a list of changes: "+" adds c.html and "-" removes b.html.
    assertEquals(OK, c.send("NRCP/1.0 URL NEW idx MOD"));
    assertEquals(OK, c.send("NRCP/1.0 URL SET + " + cUrl + " H P T"));
    assertEquals(OK, c.send("NRCP/1.0 URL SET - " + b + " H P T"));
    assertEquals(OK, c.send("NRCP/1.0 URL SAVE"));
    assertEquals(OK, c.send("NRCP/1.0 INVERT UPDATE F idx"));
    // idx is already in state 3 before the update, so waitForState alone could return at once;
    // waiting for index.mv to pass one byte first shows the update ran.
    waitForFile(new File(dir, "index.mv"), 1);
    waitForState("idx", 3);
    assertFalse(new File(dir, "index.mod").exists());
    assertTrue(Files.readAllLines(new File(dir, "db.inf").toPath()).contains("UPDATE_VERSION=2"));
    // The added document is indexed into a separate index2 set of files.
    assertEquals(new TreeSet<>(Arrays.asList(cUrl)), documents(new File(dir, "index2")).get("1:third"));
    IndexFileReader main = new IndexFileReader(dir + "/index");
    Vector removed = new Vector();
    try (RandomAccessFile mv = new RandomAccessFile(new File(dir, "index.mv"), "r")) {
      IndexFileReader.readSet(mv, removed);
    }
    assertEquals(1, removed.size());
    // The removed entry in index.mv points into the main index's URLs, at b.html.
    assertEquals(b, main.urls[((int[]) removed.get(0))[0]]);

    // A second UPDATE with no new change list follows a change to a.html.
    Files.writeString(new File(docs, "a.html").toPath(), "<title>Alpha</title><p>latte first</p>");
    assertEquals(OK, c.send("NRCP/1.0 INVERT UPDATE F idx"));
    // Waits for index2.acc to vanish, then for state 3, before reading the main index.
    waitForFile(new File(dir, "index2.acc"), -1);
    waitForState("idx", 3);
    // After this update UPDATE_VERSION is 0 and the main index holds a.html's new word "latte",
    // while "second" still lists b.html.
    assertTrue(Files.readAllLines(new File(dir, "db.inf").toPath()).contains("UPDATE_VERSION=0"));
    Map<String, TreeSet<String>> words = documents(new File(dir, "index"));
    assertEquals(new TreeSet<>(Arrays.asList(a)), words.get("1:latte"));
    assertEquals(new TreeSet<>(Arrays.asList(b)), words.get("1:second"));
  }

  @Test
  public void statusShowsProgressWhileRunningAndTheErrorAfter() throws Exception {
    configure(site + "/slow.html");
    assertEquals(OK, c.send("NRCP/1.0 INVERT START F java idx"));
    assertTrue(fetching.await(20, TimeUnit.SECONDS));
    // While /slow.html is held, GET_STATUS shows progress 1 of 1 and the index is in state 2.
    assertEquals(Arrays.asList(OK, "INVERT PROGRESS 1 1"), c.list("NRCP/1.0 INVERT GET_STATUS"));
    assertEquals(Arrays.asList(OK, "DATABASE 2"), c.list("NRCP/1.0 DATABASE GET_STATE idx"));
    release.countDown();
    waitForState("idx", 3);
    // The progress line stays after the build completes.
    assertEquals(Arrays.asList(OK, "INVERT PROGRESS 1 1"), c.list("NRCP/1.0 INVERT GET_STATUS"));

    configure(site + "/gone.html");
    assertEquals(OK, c.send("NRCP/1.0 INVERT START F java idx"));
    List<String> status = waitForError();
    // The 404 build keeps its progress line and adds an exception line, and the index falls back
    // to state 1.
    assertEquals(Arrays.asList(OK, "INVERT PROGRESS 1 1"), status.subList(0, 2));
    // The line is passed as the message so a failure shows what the server sent.
    assertTrue(status.get(2), status.get(2).startsWith("INVERT EXCEPTION \""));
    assertEquals(Arrays.asList(OK, "DATABASE 1"), c.list("NRCP/1.0 DATABASE GET_STATE idx"));
  }

  @Test
  public void stopHaltsARunningBuild() throws Exception {
    configure(site + "/slow.html");
    assertEquals(OK, c.send("NRCP/1.0 INVERT START F java idx"));
    assertTrue(fetching.await(20, TimeUnit.SECONDS));
    // STOP returns at once, with the state already 1 and the exception reading "Indexing
    // terminated by user".
    assertEquals(OK, c.send("NRCP/1.0 INVERT STOP"));
    assertEquals(Arrays.asList(OK, "DATABASE 1"), c.list("NRCP/1.0 DATABASE GET_STATE idx"));
    assertEquals(Arrays.asList(OK, "INVERT PROGRESS 1 1",
        "INVERT EXCEPTION \"Indexing terminated by user\""), c.list("NRCP/1.0 INVERT GET_STATUS"));
    release.countDown();
    // Releasing the held fetch and pausing gives the halted build's thread time to run on; state 1
    // and no index.acc show it wrote no index.
    Thread.sleep(500);
    assertEquals(Arrays.asList(OK, "DATABASE 1"), c.list("NRCP/1.0 DATABASE GET_STATE idx"));
    assertFalse(new File(server.home, "database/idx/index.acc").exists());
  }

  @Test
  public void secondBuildAndEmptyUrlListAreRefused() throws Exception {
    configure(site + "/slow.html");
    assertEquals(OK, c.send("NRCP/1.0 INVERT START F java idx"));
    assertTrue(fetching.await(20, TimeUnit.SECONDS));
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE empty"));
    // While idx builds, START and UPDATE for another index are both refused with code 5.
    assertEquals("NRCP/1.0 5 Indexing in progress", c.send("NRCP/1.0 INVERT START F java empty"));
    assertEquals("NRCP/1.0 5 Indexing in progress", c.send("NRCP/1.0 INVERT UPDATE F empty"));
    release.countDown();
    waitForState("idx", 3);

    // "empty" has no URL list, yet START is accepted; the build then fails in the background with
    // progress 0 of 0 and the index stays in state 1.
    assertEquals(OK, c.send("NRCP/1.0 INVERT START F java empty"));
    assertEquals(Arrays.asList(OK, "INVERT PROGRESS 0 0",
        "INVERT EXCEPTION \"java.io.IOException: No document was indexed\""),
        waitForError());
    assertEquals(Arrays.asList(OK, "DATABASE 1"), c.list("NRCP/1.0 DATABASE GET_STATE empty"));
  }
}
