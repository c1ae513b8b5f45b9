/*
 * Tests the search service of a started TestServer through its search port and through the admin
 * connection. start creates the server with optional settings and logs in the admin. activeIndex
 * creates the index "web" and builds it in a separate JVM running Build in the server's home. It
 * then marks db.inf's STATE and activates the index. Search is a socket client whose replies are
 * read to END. The tests cover raw searches, refusals, disable and reload, error replies, growth
 * and shrinking of the searcher pool, activation checks, HTML result pages and an index updated
 * while active.
 */
package itm.nr.search;

import static org.junit.Assert.*;

import itm.nr.invert.JavaInverter;
import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/**
 * The search service of a started server: its search port, and the SEARCH and STAT requests of the
 * admin connection that act on it.
 */
public class SearchServiceTest {

  private static final String OK = "NRCP/1.0 0 OK";
  /**
   * The reply to a search connection when no search can be served. The tests below show it sent
   * without any request.
   */
  private static final String UNAVAILABLE = "NRSP/1.0 3 Service unavailable";

  private TestServer server;
  private Client admin;

  @After
  public void stopServer() throws Exception {
    // server stays null if a test failed before start, so stop is only called on one that was
    // made.
    if (server != null) {
      server.stop();
    }
  }

  /**
   * The settings are passed to TestServer as name and value pairs, such as "MIN_SEARCHERS", "1".
   */
  private void start(String... settings) throws Exception {
    server = new TestServer(settings);
    admin = server.connect();
    assertEquals(OK, admin.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
  }

  private void activeIndex() throws Exception {
    activeIndex(server, admin);
  }

  /**
   * Creates the index "web" of two pages, built by JavaInverter in a JVM running in the server's
   * home, and activates it.
   */
  public static void activeIndex(TestServer server, Client admin) throws Exception {
    assertEquals(OK, admin.send("NRCP/1.0 DATABASE CREATE web"));
    File docs = new File(server.home, "docs");
    docs.mkdir();
    Files.writeString(new File(docs, "fox.html").toPath(),
        "<html><head><title>Red fox</title></head><body>The red fox runs.</body></html>");
    Files.writeString(new File(docs, "dog.html").toPath(),
        "<html><head><title>Dog</title><meta name=\"author\" content=\"ann\"></head><body>A dog and a fox sleep.</body></html>");
    build(server);

    // the build leaves the index inactive, as a finished inversion does
    File inf = new File(server.home, "database/web/db.inf");
    // db.inf is read and written as a Properties file, so every key is kept and only STATE is
    // replaced.
    Properties info = new Properties();
    try (FileInputStream in = new FileInputStream(inf)) {
      info.load(in);
    }
    info.setProperty("STATE", "3");
    try (FileOutputStream out = new FileOutputStream(inf)) {
      info.store(out, null);
    }
    assertEquals(OK, admin.send("NRCP/1.0 DATABASE ACTIVATE web"));
  }

  /** Runs Build in a JVM whose working directory is the server's home. */
  private static void build(TestServer server) throws Exception {
    // The child JVM gets this JVM's class path, so that Build and JavaInverter can be loaded in
    // it.
    String cp = System.getProperty("java.class.path");
    Process p = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
        Build.class.getName()).directory(server.home).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full pipe. The output
    // becomes the failure message on a non-zero exit.
    String output = new String(p.getInputStream().readAllBytes());
    assertEquals(output, 0, p.waitFor());
  }

  /** Builds the index "web" of the pages in docs/; run in the server's home. */
  public static class Build {
    public static void main(String[] args) throws Exception {
      List<String[]> pages = new ArrayList<>();
      for (String name : new String[] {"fox.html", "dog.html"}) {
        // Relative to the child's working directory, so this is the absolute path inside the
        // server's home.
        pages.add(new String[] {"http://pages/" + name,
            new File("docs", name).getAbsolutePath(), "1"});
      }
      // Both pages are inverted into database/web/, which the catalog's CREATE made.
      new JavaInverter(true, false).invert(Collections.enumeration(pages), "database/web/");
    }
  }

  /** A search client. */
  private class Search implements AutoCloseable {
    final Socket socket;
    final BufferedReader in;
    final PrintStream out;

    Search() throws Exception {
      socket = new Socket(InetAddress.getLoopbackAddress(), server.searchPort);
      // A reply that never ends makes readLine throw after 10 seconds instead of hanging.
      socket.setSoTimeout(10000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new PrintStream(socket.getOutputStream(), true);
    }

    /** The reply lines up to END, which is left out; those up to the close if there is no END. */
    List<String> reply() throws Exception {
      List<String> lines = new ArrayList<>();
      for (String l; (l = in.readLine()) != null && !l.equals("END"); ) {
        lines.add(l);
      }
      return lines;
    }

    List<String> send(String line) throws Exception {
      out.println(line);
      return reply();
    }

    public void close() throws Exception {
      socket.close();
    }
  }

  @Test
  public void rawFindGivesCountAndEntries() throws Exception {
    start();
    activeIndex();
    try (Search s = new Search()) {
      List<String> fox = s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"fox\"");
      assertEquals(fox.toString(), "NRSP/1.0 0 OK", fox.get(0));
      assertEquals("FREQ 2", fox.get(2));
      assertTrue(fox.get(3), fox.get(3).endsWith(" http://pages/fox.html"));
      assertEquals("TITLE Red fox", fox.get(4));
      assertTrue(fox.get(6), fox.get(6).endsWith(" http://pages/dog.html"));
      // The query groups as red and fox, or dog, and both pages match.
      List<String> redFox = s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"red and fox or dog\"");
      assertEquals(redFox.toString(), "FREQ 2", redFox.get(2));
      // Only dog.html carries the author meta tag with ann.
      List<String> ann = s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"author=ann\"");
      assertEquals(ann.toString(), "FREQ 1", ann.get(2));
      assertTrue(ann.get(3), ann.get(3).endsWith(" http://pages/dog.html"));
    }
  }

  @Test
  public void withoutActiveIndexClientsAreRefused() throws Exception {
    start();
    try (Search s = new Search()) {
      // Without an active index the server speaks first: the unavailable status, a SERVER line,
      // END. It then closes, so the next read is null.
      List<String> reply = s.reply();
      assertEquals(UNAVAILABLE, reply.get(0));
      assertTrue(reply.get(1), reply.get(1).startsWith("SERVER "));
      assertNull(s.in.readLine());
    }
  }

  @Test
  public void searchIsDisabledEnabledAndReloaded() throws Exception {
    start();
    activeIndex();
    assertEquals(Arrays.asList(OK, "SEARCH T"), admin.list("NRCP/1.0 SEARCH IS_ENABLED"));

    assertEquals(OK, admin.send("NRCP/1.0 SEARCH DISABLE"));
    // After DISABLE, IS_ENABLED reports F and a new search connection gets the unavailable reply.
    assertEquals(Arrays.asList(OK, "SEARCH F"), admin.list("NRCP/1.0 SEARCH IS_ENABLED"));
    try (Search s = new Search()) {
      assertEquals(UNAVAILABLE, s.reply().get(0));
    }

    assertEquals(OK, admin.send("NRCP/1.0 SEARCH ENABLE"));
    assertEquals(OK, admin.send("NRCP/1.0 SEARCH RELOAD"));
    // After enable, reload and DISABLE_TRACKING, searching is enabled again and a FIND succeeds.
    assertEquals(OK, admin.send("NRCP/1.0 SEARCH DISABLE_TRACKING"));
    assertEquals(Arrays.asList(OK, "SEARCH T"), admin.list("NRCP/1.0 SEARCH IS_ENABLED"));
    try (Search s = new Search()) {
      assertEquals("NRSP/1.0 0 OK", s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"fox\"").get(0));
    }

    assertEquals(OK, admin.send("NRCP/1.0 DATABASE DEACTIVATE"));
    // With no active index left, a reload leaves new connections refused.
    assertEquals(OK, admin.send("NRCP/1.0 SEARCH RELOAD"));
    try (Search s = new Search()) {
      assertEquals(UNAVAILABLE, s.reply().get(0));
    }
  }

  @Test
  public void reloadSearchesTheActiveIndexOnItsNewFiles() throws Exception {
    start();
    activeIndex();
    // Rewrites dog.html and builds into the same folder of the still active index. Only after
    // RELOAD is the new word cat found.
    Files.writeString(new File(server.home, "docs/dog.html").toPath(), "<title>Dog</title><p>A cat</p>");
    build(server);
    assertEquals(OK, admin.send("NRCP/1.0 SEARCH RELOAD"));
    try (Search s = new Search()) {
      List<String> cat = s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"cat\"");
      assertEquals(cat.toString(), "FREQ 1", cat.get(2));
      assertTrue(cat.get(3), cat.get(3).endsWith(" http://pages/dog.html"));
    }
  }

  @Test
  public void harmlessMistakesAreAnsweredAndTheConnectionStays() throws Exception {
    start();
    activeIndex();
    // Deleting the SIMPLE template makes a SIMPLE search fail with the format error.
    new File(server.home, "HTML/simple.html").delete();
    try (Search s = new Search()) {
      // An unquoted query, an unclosed bracket and the missing template each get their own error
      // status on the same connection, which is still answering afterwards.
      assertEquals("NRSP/1.0 1 Syntax Error",
          s.send("NRSP/1.0 FIND RAW LOCAL QUERY fox").get(0));
      assertEquals("NRSP/1.0 4 Search error",
          s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"(fox\"").get(0));
      assertEquals("NRSP/1.0 " + ErrorReplies.FORMAT_ERROR,
          s.send("NRSP/1.0 FIND SIMPLE LOCAL QUERY \"fox\"").get(0));
    }
  }

  @Test
  public void searcherPoolFollowsTheAverageWait() throws Exception {
    // With GROW_LEVEL and SHRINK_LEVEL at 0, the pool is expected to reach its maximum of 3.
    start("MIN_SEARCHERS", "1", "MAX_SEARCHERS", "3", "GROW_LEVEL", "0", "SHRINK_LEVEL", "0");
    activeIndex();
    try (Search s = new Search()) {
      List<String> stats = List.of();
      // Searches and reads STAT up to 50 times, until the pool shows 3 searchers and the average
      // wait appears as a count of ms.
      for (int i = 0; i < 50 && !(stats.contains("STAT \"Number of searchers\" \"3\"")
          && stats.stream().anyMatch(l -> l.matches("STAT \"Average wait for searcher\" \"\\d+ ms\"")));
          i++) {
        s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"fox\"");
        stats = admin.list("NRCP/1.0 STAT GET");
      }
      assertTrue(stats.toString(), stats.contains("STAT \"Number of searchers\" \"3\""));

      // Raising both levels to 100000 is expected to bring the pool back to its minimum of 1 over
      // the next searches.
      assertEquals(OK, admin.send("NRCP/1.0 SERVER_PROP SET GROW_LEVEL 100000"));
      assertEquals(OK, admin.send("NRCP/1.0 SERVER_PROP SET SHRINK_LEVEL 100000"));
      for (int i = 0; i < 50 && !stats.contains("STAT \"Number of searchers\" \"1\""); i++) {
        s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"fox\"");
        stats = admin.list("NRCP/1.0 STAT GET");
      }
      assertTrue(stats.toString(), stats.contains("STAT \"Number of searchers\" \"1\""));
    }
  }

  @Test
  public void activateChecksTheBuildTypeAndGetActiveNamesTheIndex() throws Exception {
    start();
    activeIndex();
    assertEquals(Arrays.asList(OK, "DATABASE \"web\""), admin.list("NRCP/1.0 DATABASE GET_ACTIVE"));
    assertEquals(OK, admin.send("NRCP/1.0 DATABASE DEACTIVATE"));
    File inf = new File(server.home, "database/web/db.inf");
    Properties info = new Properties();
    try (FileInputStream in = new FileInputStream(inf)) {
      info.load(in);
    }
    info.setProperty("STATE", "3");
    // STATE 3 together with BUILD_TYPE Full makes ACTIVATE fail with status 33.
    info.setProperty("BUILD_TYPE", "Full");
    try (FileOutputStream out = new FileOutputStream(inf)) {
      info.store(out, null);
    }
    assertEquals("NRCP/1.0 33 Unable to activate NRindex",
        admin.send("NRCP/1.0 DATABASE ACTIVATE web"));
    // After the refused activation no index is active, so GET_ACTIVE gives only its status line.
    assertEquals(Arrays.asList(OK), admin.list("NRCP/1.0 DATABASE GET_ACTIVE"));
  }

  @Test
  public void pagesAreWrittenFromTheTemplatesAndCountListAreNotServed() throws Exception {
    // One result per page, so the two hits of fox fill pages _000 and _001.
    start("RESULTS_PER_PAGE", "1");
    activeIndex();
    File results = new File(server.home, "results");
    try (Search s = new Search()) {
      for (String format : new String[] {"SIMPLE", "EXPANDED", "GRAPH"}) {
        List<String> reply = s.send("NRSP/1.0 FIND " + format + " LOCAL QUERY \"fox\"");
        assertEquals(Arrays.asList("NRSP/1.0 0 OK", "FREQ 2"),
            Arrays.asList(reply.get(0), reply.get(2)));
        // Takes the page name out of the ADDRESS line, which points at the first page under
        // /results/.
        String page = reply.get(3).replaceAll("^ADDRESS 0 /results/(\\S+)_000\\.htm 0$", "$1");
        String first = Files.readString(new File(results, page + "_000.htm").toPath());
        assertTrue(first, first.contains("<h1>Search results</h1>"));
        File second = new File(results, page + "_001.htm");
        // The second page may still be being written after the reply. Polls up to 100 times 50 ms,
        // until it exists and contains </html>.
        for (int i = 0; i < 100 && !format.equals("GRAPH")
            && !(second.exists() && Files.readString(second.toPath()).contains("</html>")); i++) {
          Thread.sleep(50);
        }
        if (format.equals("GRAPH")) {
          // the applet-parameter page stands alone, with every hit
          assertFalse(second.exists());
          assertTrue(first, first.contains("<PARAM NAME=\"1\" VALUE=\"http://pages/fox.html Red fox 2\">\n"
              + "<PARAM NAME=\"2\" VALUE=\"http://pages/dog.html Dog 1\">"));
        }
        else {
          assertTrue(first, first.contains("<a href= \"http://pages/fox.html\">"));
          assertTrue(Files.readString(second.toPath()).contains("http://pages/dog.html"));
        }
      }
      // COUNT and LIST, which a LocalSearchConnection serves, are refused with "Not supported" on
      // the search port.
      assertEquals("NRSP/1.0 2 Not supported", s.send("NRSP/1.0 COUNT RAW LOCAL QUERY \"fox\"").get(0));
      assertEquals("NRSP/1.0 2 Not supported", s.send("NRSP/1.0 LIST RAW LOCAL QUERY \"fox\"").get(0));
    }
  }

  @Test
  public void updateOfTheActiveIndexIsSearchedLayered() throws Exception {
    start();
    File docs = new File(server.home, "docs");
    docs.mkdir();
    Files.writeString(new File(docs, "fox.html").toPath(), "<title>Fox</title><p>red fox</p>");
    Files.writeString(new File(docs, "dog.html").toPath(), "<title>Dog</title><p>dog fox</p>");
    Files.writeString(new File(docs, "cat.html").toPath(), "<title>Cat</title><p>cat fox</p>");
    String url = "http://127.0.0.1/docs/";
    // Admin steps in order: create the index, map the URL prefix to the docs folder, map .html to
    // HTML, list fox and dog as full entries, then start a full java inversion.
    for (String line : new String[] {"DATABASE CREATE web", "FILE NEW_MAP web",
        "FILE SET_MAP " + url + " " + docs, "FILE SAVE_MAP", "FILE NEW_EXT web",
        "FILE SET_EXT .html HTML", "FILE SAVE_EXT", "URL NEW web", "URL SET F " + url
        + "fox.html H P T", "URL SET F " + url + "dog.html H P T", "URL SAVE",
        "INVERT START T java web"}) {
      assertEquals(line, OK, admin.send("NRCP/1.0 " + line));
    }
    List<String> active = Arrays.asList(OK, "DATABASE 4");
    // Waits up to 200 times 100 ms for GET_STATE to report 4 after the inversion.
    for (int i = 0; i < 200 && !active.equals(admin.list("NRCP/1.0 DATABASE GET_STATE web")); i++) {
      Thread.sleep(100);
    }
    // The MOD list adds cat.html with + and removes dog.html with -, and INVERT UPDATE applies it.
    for (String line : new String[] {"URL NEW web MOD", "URL SET + " + url + "cat.html H P T",
        "URL SET - " + url + "dog.html H P T", "URL SAVE", "INVERT UPDATE F web"}) {
      assertEquals(line, OK, admin.send("NRCP/1.0 " + line));
    }
    // the update runs on a copy of the active index and copies it back; the catalog is not
    // asked meanwhile
    File dir = new File(server.home, "database/web");
    File inf = new File(dir, "db.inf");
    // The update counts as done once index2.mv exists, db.inf has UPDATE_VERSION=2, and both
    // index.mod and database/$web are gone.
    for (int i = 0; i < 200 && !(new File(dir, "index2.mv").exists() && inf.exists()
        && Files.readAllLines(inf.toPath()).contains("UPDATE_VERSION=2")
        && !new File(dir, "index.mod").exists()
        && !new File(server.home, "database/$web").exists()); i++) {
      Thread.sleep(100);
    }
    Thread.sleep(200);
    List<String> status = admin.list("NRCP/1.0 INVERT GET_STATUS");
    // INVERT GET_STATUS is expected to return exactly two lines once the update is done.
    assertEquals(status.toString(), 2, status.size());
    // the updated index stays active, searched on its new files
    assertEquals(Arrays.asList(OK, "DATABASE \"web\""), admin.list("NRCP/1.0 DATABASE GET_ACTIVE"));
    try (Search s = new Search()) {
      String fox = s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"fox\"").toString();
      // The updated index finds fox in fox.html and the added cat.html, and no longer in the
      // removed dog.html.
      assertTrue(fox, fox.contains(url + "cat.html") && fox.contains(url + "fox.html"));
      assertFalse(fox, fox.contains(url + "dog.html"));
      // a page counts the hits of both layers
      for (String page : new String[] {"0 1", "1 1", "0 1 T"}) {
        // Each pair is a base and a limit, with the T flag in the last. A page of one entry still
        // reports FREQ 2, the hits of both layers together.
        assertEquals(page, "FREQ 2", s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"fox\" " + page).get(2));
      }
    }

    // so is the active index built anew
    Files.writeString(new File(docs, "fox.html").toPath(), "<title>Fox</title><p>red fox plum</p>");
    assertEquals(OK, admin.send("NRCP/1.0 INVERT START F java web"));
    String plum = "";
    // Each try opens a new search connection, up to 200 tries 100 ms apart, until the rebuilt
    // index finds plum in fox.html.
    for (int i = 0; i < 200 && !plum.contains(url + "fox.html"); i++) {
      Thread.sleep(100);
      try (Search s = new Search()) {
        plum = s.send("NRSP/1.0 FIND RAW LOCAL QUERY \"plum\"").toString();
      }
    }
    assertTrue(plum, plum.contains(url + "fox.html"));
    // After the full rebuild "web" is still the active index.
    assertEquals(Arrays.asList(OK, "DATABASE \"web\""), admin.list("NRCP/1.0 DATABASE GET_ACTIVE"));
  }
}
