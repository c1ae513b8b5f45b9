/*
 * Builds an index of three small pages with JavaInverter before each test, with an author field
 * listed in Fields.lst. One test runs searches straight on IndexSearcher and compares hits and
 * per-document frequencies. The other copies the index into the catalog, makes it active and
 * serves COUNT and LIST through a LocalSearchConnection taken from a SearcherAllocator.
 * RESULTS_DIR points at a temporary folder, so the first test can check that searching leaves no
 * files there.
 */
package itm.nr.search;

import static org.junit.Assert.*;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.invert.JavaInverter;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Searches index files built by JavaInverter. Runs in the tests' home folder, where the catalog
 * keeps database/.
 */
public class IndexSearcherTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File results;
  private IndexSearcher searcher;

  @Before
  public void setUp() throws Exception {
    results = tmp.newFolder("results");
    ServerProperties.setProperty("RESULTS_DIR", results.getPath());
    String dir = tmp.newFolder("index").getPath() + "/";
    // Listing author in Fields.lst makes the author meta tag searchable, as author=smith below
    // shows.
    Files.write(new File(dir, "Fields.lst").toPath(), "author\n".getBytes());
    String[] pages = {
      "<title>Apple Pie</title><meta name=\"author\" content=\"Smith\">Apple daily, apple",
      "<title>Banana</title><meta name=\"author\" content=\"Jones\">Banana split, apple, computers",
      "<title>Cherry</title>cherry computing compute" };
    Vector docs = new Vector();
    for (int i = 0; i < pages.length; i++) {
      File f = tmp.newFile("abc".charAt(i) + ".html");
      Files.write(f.toPath(), ("<html>" + pages[i] + "\n</html>").getBytes());
      // Each entry is the document's URL, its local path and "1", the same shape the other
      // inverter callers pass.
      docs.addElement(new String[] { "http://h/" + f.getName(), f.getPath(), "1" });
    }
    new JavaInverter(false, false).invert(docs.elements(), dir);
    searcher = new IndexSearcher(1, dir + "index");
  }

  // the hits, then the entries from base up to limit as name:frequency
  private String find(String command, String query, int base, int limit) throws IOException {
    NrspResponse response = new NrspResponse("", "");
    // find fills the response and returns the hit count, which must equal the FREQ that the
    // response reports.
    int hits = searcher.find(request(command, query), base, limit, response);
    // The searcher is closed after every search, and the tests go on calling find on it
    // afterwards.
    searcher.close();
    assertEquals(hits, response.getFrequency());
    String s = String.valueOf(hits);
    for (int k = 1; k <= response.getCount(); k++) {
      ResultEntry e = response.getEntry(k);
      s += " " + e.getUrl().substring(9) + ":" + e.getFrequency();
    }
    return s;
  }

  private static CommandParser request(String command, String query) {
    return new CommandParser("NRSP/1.0 " + command + " RAW LOCAL QUERY \"" + query + "\"");
  }

  @Test
  public void findsTermsCombinedFieldsAndFuzzyTerms() throws Exception {
    // Matching ignores case. a.html has apple in its title and twice in its body, which gives 3,
    // and b.html has it once.
    assertEquals("2 a.html:3 b.html:1", find("FIND", "apple", 0, 10));
    // Two words both have to match, and the frequency adds their counts: 3 for apple + 1 for pie =
    // 4.
    assertEquals("1 a.html:4", find("FIND", "apple pie", 0, 10));
    assertEquals("1 b.html:1", find("FIND", "apple not pie", 0, 10));
    // b.html has banana twice and apple once, 2 + 1 = 3. c.html has no apple and is left out.
    assertEquals("1 b.html:3", find("FIND", "(banana or cherry) and apple", 0, 10));
    // Three documents match. Ordered by frequency (a 3, c 2, b 1), the entry at base 1 with limit
    // 1 is c.html.
    assertEquals("3 c.html:2", find("FIND", "apple or cherry", 1, 1));
    assertEquals("1 a.html:1", find("FIND", "author=smith", 0, 10));
    // The star matches by prefix: compute and computing in c.html, computers in b.html.
    assertEquals("2 c.html:2 b.html:1", find("FIND", "comput*", 0, 10));
    assertEquals("2 b.html:1 c.html:1", find("FUZZY", "computr", 0, 10));
    assertEquals("0", find("FIND", "durian", 0, 10));
    // None of these searches leaves a file in RESULTS_DIR.
    assertEquals(0, results.list().length);
  }

  @Test
  public void aLocalConnectionServesCountAndList() throws Exception {
    // the index of setUp, copied to database/ of the home and made the active one, where the
    // allocator finds it
    String name = "local-search";
    if (DatabaseCatalog.getPath(name) != null) {
      DatabaseCatalog.removeDatabase(name);
    }
    DatabaseCatalog.addDatabase(name);
    // Copies every file that setUp's build produced into the catalog folder.
    for (File f : new File(tmp.getRoot(), "index").listFiles()) {
      Files.copy(f.toPath(), new File(DatabaseCatalog.getPath(name), f.getName()).toPath(),
          StandardCopyOption.REPLACE_EXISTING);
    }
    DatabaseCatalog.setState(name, itm.nr.catalog.CatalogState.STATE_ACTIVE);
    // Changes a setting shared through ServerProperties. The finally block sets it back to 1.
    ServerProperties.setProperty("MIN_SEARCHERS", "2");
    SearcherAllocator allocator = new SearcherAllocator(name);
    try {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      SearchController c = new LocalSearchConnection(allocator, new java.io.PrintStream(out, true));
      assertTrue(c.handleRequest(request("COUNT", "apple")));
      assertTrue(c.handleRequest(request("LIST", "apple comput*")));
      // COUNT replies with FREQ only. LIST names each matching term in alphabetical order with its
      // number of documents, so comput* expands to three terms of 1 document each.
      assertEquals("NRSP/1.0 0 OK\nSERVER LOCALHOST\nFREQ 2\nEND\nNRSP/1.0 0 OK\nSERVER LOCALHOST\n"
          + "LIST apple 2\nLIST compute 1\nLIST computers 1\nLIST computing 1\nEND\n", out.toString());

      // a searcher still lent out when the allocator has shut down is given back, and the
      // connection's next request is refused
      assertTrue(allocator.allocate(c));
      allocator.requestShutdown();
      allocator.join(5000);
      c.release();
      assertFalse(c.handleRequest(request("COUNT", "apple")));
    }
    finally {
      ServerProperties.setProperty("MIN_SEARCHERS", "1");
      allocator.requestShutdown();
      // Runs even when an assertion fails, so the copied index does not stay in the home.
      DatabaseCatalog.removeDatabase(name);
    }
  }
}
