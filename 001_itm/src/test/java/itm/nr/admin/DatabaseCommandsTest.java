/*
 * Exercises the DATABASE admin commands over an NRCP client connection. Each test logs in as
 * administrator in login(), then sends command lines through Client.send for one-line replies or
 * Client.list for multi-line replies, and compares them with exact reply strings. Where a test
 * needs an index that is built, failed or busy, info() overwrites that index's db.inf properties
 * file so the server's next request sees that state without a real build. stopServer stops the
 * server after every test, passing or failing.
 */
package itm.nr.admin;

import static org.junit.Assert.*;

import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The DATABASE commands, each job against a server started in a fresh copy of its home.
 */
public class DatabaseCommandsTest {

  /**
   * Replies are compared verbatim, so the status code and the text must both match.
   */
  private static final String OK = "NRCP/1.0 0 OK";
  private static final String NO_SUCH = "NRCP/1.0 12 No such NRindex";

  private TestServer server;
  private Client c;

  @Before
  public void login() throws Exception {
    server = new TestServer();
    c = server.connect();
    assertEquals(OK, c.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
  }

  @After
  public void stopServer() throws Exception {
    // JUnit still runs this after a failing login(), and server stays null when the TestServer
    // constructor throws, so the guard keeps a NullPointerException from hiding the first error.
    if (server != null) {
      server.stop();
    }
  }

  /**
   * Replaces the info file of an index just created, as a build leaves it. CREATE leaves the
   * server's info cache stale, so its next request reads this file.
   */
  private void info(String index, String... keysAndValues) throws Exception {
    Properties p = new Properties();
    // Arguments are read in key/value pairs, so ("STATE", "1", "DATE", "") sets STATE=1 and an
    // empty DATE; an odd count throws at keysAndValues[i + 1].
    for (int i = 0; i < keysAndValues.length; i += 2) {
      p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
    }
    // The whole file is rewritten, so any key not passed here is gone from the index's info.
    try (FileOutputStream out =
        new FileOutputStream(new File(server.home, "database/" + index + "/db.inf"))) {
      p.store(out, null);
    }
  }

  @Test
  public void createdIndexesAreCataloguedWithoutTemporaryCopies() throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE first"));
    assertEquals("NRCP/1.0 10 NRindex already exists", c.send("NRCP/1.0 DATABASE CREATE first"));
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE second"));
    // The "$" copy is created successfully, yet the catalog below shows only first and second, so
    // names starting with "$" are left out of GET_CATALOG.
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE $second"));
    List<String> names = c.list("NRCP/1.0 DATABASE GET_CATALOG");
    assertEquals(OK, names.get(0));
    // Sorting before comparing lets the test ignore the order in which the server lists indexes.
    assertEquals(Arrays.asList("DATABASE \"first\"", "DATABASE \"second\""),
        names.subList(1, names.size()).stream().sorted().toList());
  }

  @Test
  public void stateAndInfoOfAnIndex() throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE fresh"));
    // A fresh index reports state 1 and an info reply holding only an empty build date.
    assertEquals(Arrays.asList(OK, "DATABASE 1"), c.list("NRCP/1.0 DATABASE GET_STATE fresh"));
    assertEquals(Arrays.asList(OK, "DATABASE \"Date of last build\" \"\""),
        c.list("NRCP/1.0 DATABASE GET_INFO fresh"));

    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE failed"));
    // With PROGRESS "2:40" and an EXCEPTION, GET_INFO gives OK plus three entries, two of which
    // are checked: phase 2 at 40% and the error text.
    info("failed", "STATE", "1", "DATE", "", "PROGRESS", "2:40", "EXCEPTION", "disk full");
    List<String> failed = c.list("NRCP/1.0 DATABASE GET_INFO failed");
    assertEquals(4, failed.size());
    assertTrue(failed.contains("DATABASE \"Last completed indexing phase\" \"Phase 2 (40%)\""));
    assertTrue(failed.contains("DATABASE \"Error during indexing\" \"disk full\""));

    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE built"));
    // State 3 with a date makes GET_INFO add four size entries, each "0" here because the test
    // writes no index files.
    info("built", "STATE", "3", "DATE", "today");
    assertEquals(Arrays.asList(OK, "DATABASE 3"), c.list("NRCP/1.0 DATABASE GET_STATE built"));
    assertEquals(Arrays.asList(OK, "DATABASE \"Date of last build\" \"today\"",
        "DATABASE \"Size of index.mv\" \"0\"", "DATABASE \"Size of index.idx\" \"0\"",
        "DATABASE \"Size of index.acc\" \"0\"", "DATABASE \"Size of index.ct\" \"0\""),
        c.list("NRCP/1.0 DATABASE GET_INFO built"));
  }

  @Test
  public void commentIsSetAndGot() throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE noted"));
    // With no comment set, the reply is OK alone with no DATABASE line.
    assertEquals(Arrays.asList(OK), c.list("NRCP/1.0 DATABASE GET_COMMENT noted"));
    assertEquals(OK, c.send("NRCP/1.0 DATABASE SET_COMMENT noted \"web pages\""));
    assertEquals(Arrays.asList(OK, "DATABASE \"web pages\""),
        c.list("NRCP/1.0 DATABASE GET_COMMENT noted"));
  }

  @Test
  public void indexIsClonedAndDeletedButNotWhileBuilt() throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE original"));
    // A one-word comment may be sent without quotes.
    assertEquals(OK, c.send("NRCP/1.0 DATABASE SET_COMMENT original kept"));
    // The clone carries the comment of its source, as the GET_COMMENT on copy shows.
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CLONE original copy"));
    assertEquals(Arrays.asList(OK, "DATABASE \"kept\""),
        c.list("NRCP/1.0 DATABASE GET_COMMENT copy"));
    assertEquals("NRCP/1.0 10 NRindex already exists",
        c.send("NRCP/1.0 DATABASE CLONE copy original"));
    assertEquals(NO_SUCH, c.send("NRCP/1.0 DATABASE CLONE missing other"));

    assertEquals(OK, c.send("NRCP/1.0 DATABASE DELETE copy"));
    assertFalse(new File(server.home, "database/copy").exists());
    assertEquals(Arrays.asList(OK, "DATABASE \"original\""),
        c.list("NRCP/1.0 DATABASE GET_CATALOG"));
    assertEquals(NO_SUCH, c.send("NRCP/1.0 DATABASE DELETE copy"));

    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE busy"));
    // State 2 marks the index as being built, so clone is refused with code 23 and delete with
    // code 5.
    info("busy", "STATE", "2");
    assertEquals("NRCP/1.0 23 Cannot clone a NRindex that is currently being indexed",
        c.send("NRCP/1.0 DATABASE CLONE busy copy"));
    assertEquals("NRCP/1.0 5 Indexing in progress", c.send("NRCP/1.0 DATABASE DELETE busy"));
  }

  @Test
  public void indexBeingBuiltIsNamed() throws Exception {
    // With no build running, GET_INVERTING answers OK alone.
    assertEquals(Arrays.asList(OK), c.list("NRCP/1.0 DATABASE GET_INVERTING"));
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE live"));
    // a rebuild of the active index runs in its "$" copy
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE $live"));
    // State 2 on the "$" copy makes GET_INVERTING name the active index "live", without the "$".
    info("$live", "STATE", "2");
    assertEquals(Arrays.asList(OK, "DATABASE \"live\""),
        c.list("NRCP/1.0 DATABASE GET_INVERTING"));
  }

  @Test
  public void missingArgumentAndUnknownIndexAreHarmless() throws Exception {
    // A missing index name gives code 1, as does CLONE with only one of its two names.
    assertEquals("NRCP/1.0 1 Syntax Error", c.send("NRCP/1.0 DATABASE CREATE"));
    assertEquals("NRCP/1.0 1 Syntax Error", c.send("NRCP/1.0 DATABASE CLONE only"));
    assertEquals(Arrays.asList(NO_SUCH), c.list("NRCP/1.0 DATABASE GET_STATE missing"));
    assertEquals(NO_SUCH, c.send("NRCP/1.0 DATABASE SET_COMMENT missing text"));
    // The empty catalog shows that none of the refused commands above created an index.
    assertEquals(Arrays.asList(OK), c.list("NRCP/1.0 DATABASE GET_CATALOG"));
  }
}
