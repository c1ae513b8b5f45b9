/*
 * Checks the admin commands that edit an index's configuration: URL lists, file maps, parser
 * extensions, fields, user fields, stop terms and format templates. startServer gives each test a
 * fresh server with a logged-in connection c and an index named idx, and stopServer ends it. Most
 * edits follow NEW, then SET, then SAVE, and only SAVE writes the index file. The tests check the
 * saved files directly through index and lines. Later tests show that a logout drops unsaved edits
 * and that a failed save leaves the old file in place.
 */
package itm.nr.admin;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin commands that configure an index, each job against a server started in a fresh copy
 * of its home, on an index made by DATABASE CREATE.
 */
public class ConfigCommandsTest {

  private static final String OK = "NRCP/1.0 0 OK";

  private TestServer server;
  private Client c;

  @Before
  public void startServer() throws Exception {
    server = new TestServer();
    c = server.connect();
    assertEquals(OK, c.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE idx"));
  }

  @After
  public void stopServer() throws Exception {
    server.stop();
  }

  /**
   * A file in idx's folder under the server home.
   */
  private File index(String name) {
    return new File(server.home, "database/idx/" + name);
  }

  private List<String> lines(File file) throws Exception {
    return Files.readAllLines(file.toPath());
  }

  /** The reply with its status line first and its items sorted. */
  private static List<String> sorted(List<String> reply) {
    List<String> copy = new ArrayList<>(reply);
    // Sorting the subList view sorts the copy in place past the status line, so ["0 OK", "FILE T
    // sub", "FILE F a.html"] becomes ["0 OK", "FILE F a.html", "FILE T sub"].
    Collections.sort(copy.subList(1, copy.size()));
    return copy;
  }

  @Test
  public void urlListIsSavedAndListed() throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 URL NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 URL SET T http://127.0.0.1/docs/ H P T"));
    assertEquals(OK, c.send("NRCP/1.0 URL SET F http://127.0.0.1/a.html H D F"));
    assertEquals(OK, c.send("NRCP/1.0 URL SAVE"));
    List<String> saved = Arrays.asList("T http://127.0.0.1/docs/ H P T",
        "F http://127.0.0.1/a.html H D F");
    // SAVE writes FileList.int with one line per SET, in the order set.
    assertEquals(saved, lines(index("FileList.int")));
    // The save must not leave a file literally named "null" in the index folder.
    assertFalse(new File(server.home, "database/idx/null").exists());
    assertEquals(Arrays.asList(OK, "URL " + saved.get(0), "URL " + saved.get(1)),
        c.list("NRCP/1.0 URL GET idx"));

    // With MOD, the list goes to index.mod and FileList.int keeps its earlier contents.
    assertEquals(OK, c.send("NRCP/1.0 URL NEW idx MOD"));
    assertEquals(OK, c.send("NRCP/1.0 URL SET + http://127.0.0.1/b.html T D T"));
    assertEquals(OK, c.send("NRCP/1.0 URL SAVE"));
    assertEquals(Arrays.asList("+ http://127.0.0.1/b.html T D T"), lines(index("index.mod")));
    assertEquals(Arrays.asList(OK, "URL + http://127.0.0.1/b.html T D T"),
        c.list("NRCP/1.0 URL GET idx MOD"));
    assertEquals(saved, lines(index("FileList.int")));
  }

  @Test
  public void fileMapsExtensionsAndValidation() throws Exception {
    // docs holds a subfolder and a file, other holds one file; idx2 is a second index for mapping
    // the same prefix elsewhere.
    File docs = new File(server.home, "docs");
    new File(docs, "sub").mkdirs();
    new File(docs, "a.html").createNewFile();
    File other = new File(server.home, "other");
    other.mkdir();
    new File(other, "b.txt").createNewFile();
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE idx2"));

    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_MAP idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_MAP http://127.0.0.1/docs/ " + docs));
    assertEquals(OK, c.send("NRCP/1.0 FILE SAVE_MAP"));
    // The map is stored in java.util.Properties format, which escapes the ':' in the key as "\:".
    assertTrue(lines(index("FileMap.lst")).contains("http\\://127.0.0.1/docs/=" + docs));
    assertEquals(Arrays.asList(OK, "FILE http://127.0.0.1/docs/ \"" + docs + "\""),
        c.list("NRCP/1.0 FILE GET_MAP idx"));
    // LIST marks folders T and files F.
    List<String> docsList = Arrays.asList(OK, "FILE F a.html", "FILE T sub");
    assertEquals(docsList, sorted(c.list("NRCP/1.0 FILE LIST idx http://127.0.0.1/docs/")));
    // the other index maps the same prefix elsewhere; each LIST reads its own index's map
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_MAP idx2"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_MAP http://127.0.0.1/docs/ " + other));
    assertEquals(OK, c.send("NRCP/1.0 FILE SAVE_MAP"));
    assertEquals(Arrays.asList(OK, "FILE F b.txt"),
        c.list("NRCP/1.0 FILE LIST idx2 http://127.0.0.1/docs/"));
    assertEquals(docsList, sorted(c.list("NRCP/1.0 FILE LIST idx http://127.0.0.1/docs/")));

    // The server-wide default extensions map .htm and .html to the HTML parser, while a new
    // index's Ext.lst starts empty, as IndexUtils.prepare creates it.
    assertEquals(Arrays.asList(OK, "FILE .htm \"HTML\"", "FILE .html \"HTML\""),
        sorted(c.list("NRCP/1.0 FILE GET_DEFAULT_EXT")));
    assertEquals(Arrays.asList(OK, "FILE \"HTML\""), c.list("NRCP/1.0 FILE GET_PARSERS"));
    assertEquals(Arrays.asList(OK), c.list("NRCP/1.0 FILE GET_EXT idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_EXT idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_EXT .txt HTML"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SAVE_EXT"));
    assertTrue(lines(index("Ext.lst")).contains(".txt=HTML"));
    assertEquals(Arrays.asList(OK, "FILE .txt \"HTML\""), c.list("NRCP/1.0 FILE GET_EXT idx"));
    // GET_PROPERTIES reads any properties file by a path relative to the server home and gives its
    // values unquoted.
    assertEquals(Arrays.asList(OK, "FILE .txt HTML"),
        c.list("NRCP/1.0 FILE GET_PROPERTIES database/idx/Ext.lst"));

    // A loopback HTTP server on a free port records every request path and answers with a small
    // page.
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    List<String> asked = Collections.synchronizedList(new ArrayList<>());
    http.createContext("/", exchange -> {
      asked.add(exchange.getRequestURI().toString());
      byte[] page = "<html><title>t</title></html>".getBytes("ISO-8859-1");
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    http.start();
    try {
      assertEquals(OK, c.send("NRCP/1.0 FILE VALIDATE http://127.0.0.1:" + http.getAddress().getPort()));
      // VALIDATE fetched the address exactly once, asking for "/".
      assertEquals(Arrays.asList("/"), asked);
    }
    finally {
      http.stop(0);
    }
    // Only http addresses are validated; ftp gives code 46.
    assertEquals("NRCP/1.0 46 Unsupported internet protocol",
        c.send("NRCP/1.0 FILE VALIDATE ftp://127.0.0.1/"));

    // a LIST stays inside the mapped folder
    assertEquals(Arrays.asList(OK), c.list("NRCP/1.0 FILE LIST idx http://127.0.0.1/docs/../other/"));
    // a map saved after a LIST has read the old one is the one the next LIST reads
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_MAP idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_MAP http://127.0.0.1/docs/ " + other));
    // The new map is set but not yet saved, so LIST still reads docs.
    assertEquals(docsList, sorted(c.list("NRCP/1.0 FILE LIST idx http://127.0.0.1/docs/")));
    assertEquals(OK, c.send("NRCP/1.0 FILE SAVE_MAP"));
    assertEquals(Arrays.asList(OK, "FILE F b.txt"),
        c.list("NRCP/1.0 FILE LIST idx http://127.0.0.1/docs/"));
  }

  @Test
  public void fieldsAreSavedAndListed() throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 FIELDS NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 FIELDS SET title author"));
    assertEquals(OK, c.send("NRCP/1.0 FIELDS SAVE F"));
    // Fields.lst keeps the order of SET, so a FieldTable read from it gives title code 2 and
    // author code 3.
    assertEquals(Arrays.asList("title", "author"), lines(index("Fields.lst")));
    assertEquals(Arrays.asList(OK, "FIELDS title", "FIELDS author"),
        c.list("NRCP/1.0 FIELDS GET idx"));
  }

  @Test
  public void userFieldsAreSavedAndListed() throws Exception {
    // The empty quoted word is the second argument of NEW, kept as an empty word; the same pair of
    // arguments picks the list for GET.
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS NEW idx \"\""));
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS SET 80 port 2"));
    // The same value with 4 in the last place is refused as a syntax error, and only the accepted
    // entry is saved.
    assertEquals("NRCP/1.0 1 Syntax Error", c.send("NRCP/1.0 USERFIELDS SET 80 port 4"));
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS SAVE"));
    // Each entry is stored as "2=port 80": the last SET argument becomes the key, followed by the
    // other two.
    assertEquals(Arrays.asList("2=port 80"), lines(index("Entries.usr")));
    assertFalse(new File(server.home, "database/idx/null").exists());
    assertEquals(Arrays.asList(OK, "USERFIELDS 2 port 80"),
        c.list("NRCP/1.0 USERFIELDS GET idx \"\""));
  }

  @Test
  public void stopTermsOfAnIndexAreSavedAndListed() throws Exception {
    List<String> defaults = c.list("NRCP/1.0 STOP_TERM GET_DEFAULT");
    assertEquals(OK, defaults.get(0));
    assertEquals("STOP_TERM \"a\"", defaults.get(1));
    // The default list gives one line per line of etc/StopWord.lst, "a" first.
    assertEquals(lines(new File(server.home, "etc/StopWord.lst")).size(), defaults.size() - 1);
    assertEquals(Arrays.asList(OK), c.list("NRCP/1.0 STOP_TERM GET idx"));

    assertEquals(OK, c.send("NRCP/1.0 STOP_TERM NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 STOP_TERM SET foo bar"));
    assertEquals(OK, c.send("NRCP/1.0 STOP_TERM SAVE"));
    assertEquals(Arrays.asList("foo", "bar"), lines(index("StopWord.lst")));
    // SAVE writes StopWord.lst in SET order and removes the edit file that NEW created.
    assertFalse(index(StopTermCommands.TEMP_FILE_NAME).exists());
    assertEquals(Arrays.asList(OK, "STOP_TERM \"foo\"", "STOP_TERM \"bar\""),
        c.list("NRCP/1.0 STOP_TERM GET idx"));
    // The save ended the edit, so a SET without a new NEW gives code 16.
    assertEquals("NRCP/1.0 16 Unable to set stop term", c.send("NRCP/1.0 STOP_TERM SET baz"));
  }

  @Test
  public void formatTemplatesAreWrittenAssignedAndDeleted() throws Exception {
    assertEquals(Arrays.asList(OK, "FORMAT expanded.html", "FORMAT graph.html", "FORMAT simple.html"),
        sorted(c.list("NRCP/1.0 FORMAT GET_CATALOG")));
    List<String> tags = c.list("NRCP/1.0 FORMAT GET_TAGS");
    // GET_TAGS and GET_CONTENTS give one line per line of their files.
    assertEquals(lines(new File(server.home, "etc/Tags.lst")).size(), tags.size() - 1);
    List<String> simple = c.list("NRCP/1.0 FORMAT GET_CONTENTS simple.html");
    assertEquals(lines(new File(server.home, "HTML/simple.html")).size(), simple.size() - 1);

    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS mine.html"));
    // Everything after SET_CONTENTS is kept as written, the double space included.
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SET_CONTENTS <p>a  b</p>"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    assertEquals(Arrays.asList(OK, "FORMAT <p>a  b</p>"),
        c.list("NRCP/1.0 FORMAT GET_CONTENTS mine.html"));

    assertTrue(c.list("NRCP/1.0 FORMAT GET idx").contains("FORMAT SIMPLE \"simple.html\""));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SET idx SIMPLE mine.html"));
    assertTrue(c.list("NRCP/1.0 FORMAT GET idx").contains("FORMAT SIMPLE \"mine.html\""));
    // Assigning a template that does not exist gives code 22.
    assertEquals("NRCP/1.0 22 Format template does not exist",
        c.send("NRCP/1.0 FORMAT SET idx SIMPLE none.html"));
    // Saving a template with no contents deletes it; while idx uses mine.html the delete is
    // refused with 20.
    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS mine.html"));
    assertEquals("NRCP/1.0 20 Unable to delete referenced format template",
        c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SET idx SIMPLE simple.html"));

    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS mine.html"));
    // Once idx is back on simple.html, the empty save deletes mine.html.
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    assertFalse(new File(server.home, "HTML/mine.html").exists());
    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS graph.html"));
    // The default templates cannot be deleted, so graph.html gets 47 and its file stays.
    assertEquals("NRCP/1.0 47 Cannot delete default template",
        c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    assertTrue(new File(server.home, "HTML/graph.html").exists());
  }

  @Test
  public void logoutInTheMiddleOfEditsRollsThemBack() throws Exception {
    assertEquals(OK, c.send("NRCP/1.0 URL NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 URL SET F http://127.0.0.1/a.html H D F"));
    assertEquals(OK, c.send("NRCP/1.0 URL SAVE"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS mine.html"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SET_CONTENTS <p>kept</p>"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    assertEquals(OK, c.send("NRCP/1.0 STOP_TERM NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 URL NEW idx"));
    assertEquals(OK, c.send("NRCP/1.0 URL SET F http://127.0.0.1/b.html H D F"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS mine.html"));
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_MAP idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_EXT idx"));
    assertEquals(OK, c.send("NRCP/1.0 FILE SET_EXT .txt HTML"));
    assertTrue(index(StopTermCommands.TEMP_FILE_NAME).exists());
    assertTrue(index("FileList.tmp").exists());
    assertNull(c.send("NRCP/1.0 ADMIN LOGOUT"));

    c = server.connect();
    assertEquals(OK, c.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
    // The new session starts with none of the edit files, and each SAVE fails with its own code
    // because no edit is open.
    assertFalse(index(StopTermCommands.TEMP_FILE_NAME).exists());
    assertFalse(index("FileList.tmp").exists());
    assertFalse(new File(server.home, "HTML/" + FormatCommands.TEMP_FILE_NAME).exists());
    assertEquals("NRCP/1.0 36 Unable to save stop terms", c.send("NRCP/1.0 STOP_TERM SAVE"));
    assertEquals("NRCP/1.0 38 Unable to save URL file", c.send("NRCP/1.0 URL SAVE"));
    // The saved URL list, template and empty Ext.lst are what they were before the dropped edits.
    assertEquals(Arrays.asList("F http://127.0.0.1/a.html H D F"), lines(index("FileList.int")));
    assertEquals("NRCP/1.0 40 Unable to save format template",
        c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    assertEquals(Arrays.asList("<p>kept</p>"), lines(new File(server.home, "HTML/mine.html")));
    assertEquals("NRCP/1.0 35 Unable to save map", c.send("NRCP/1.0 FILE SAVE_MAP"));
    assertEquals("NRCP/1.0 45 Unable to save extension", c.send("NRCP/1.0 FILE SAVE_EXT"));
    assertEquals(0, index("Ext.lst").length());
  }

  @Test
  public void harmlessMistakesAreAnsweredWithTheirCodes() throws Exception {
    // SET_MAP of the server home itself, without a NEW_MAP, is refused with code 26.
    assertEquals("NRCP/1.0 26 Unable to set map",
        c.send("NRCP/1.0 FILE SET_MAP http://127.0.0.1/ " + server.home));
    assertEquals(OK, c.send("NRCP/1.0 FILE NEW_EXT idx"));
    // Only a known parser may be set; NONE gives 44.
    assertEquals("NRCP/1.0 44 Invalid parser", c.send("NRCP/1.0 FILE SET_EXT .txt NONE"));
  }

  /** A save whose temporary file is /dev/full, a full disk, fails and keeps the saved file. */
  @Test
  public void aSaveOnAFullDiskFailsAndKeepsTheFile() throws Exception {
    File full = new File("/dev/full");
    // Where /dev/full does not exist, the test is skipped rather than failed.
    org.junit.Assume.assumeTrue(full.exists());
    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS mine.html"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SET_CONTENTS <p>kept</p>"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    // Writes through this link go to /dev/full, which fails every write as a full disk, so the
    // save cannot complete.
    Files.createSymbolicLink(new File(server.home, "HTML/" + FormatCommands.TEMP_FILE_NAME).toPath(),
        full.toPath());
    assertEquals(OK, c.send("NRCP/1.0 FORMAT NEW_CONTENTS mine.html"));
    assertEquals(OK, c.send("NRCP/1.0 FORMAT SET_CONTENTS <p>lost</p>"));
    assertEquals("NRCP/1.0 40 Unable to save format template",
        c.send("NRCP/1.0 FORMAT SAVE_CONTENTS"));
    // The failed save leaves the earlier template untouched.
    assertEquals(Arrays.asList("<p>kept</p>"), lines(new File(server.home, "HTML/mine.html")));

    Files.writeString(index("Entries.usr").toPath(), "2=port 80\n");
    // The same check for user fields: the temporary Entries.tmp points to /dev/full, the save
    // fails with 54, and Entries.usr keeps "2=port 80".
    Files.createSymbolicLink(index("Entries.tmp").toPath(), full.toPath());
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS NEW idx \"\""));
    assertEquals(OK, c.send("NRCP/1.0 USERFIELDS SET 81 port 2"));
    assertEquals("NRCP/1.0 54 Unable to save user-defined fields", c.send("NRCP/1.0 USERFIELDS SAVE"));
    assertEquals(Arrays.asList("2=port 80"), lines(index("Entries.usr")));
  }
}
