package itm.nr.invert;

import static org.junit.Assert.*;

import itm.nr.catalog.CatalogState;
import itm.nr.catalog.DatabaseCatalog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds index files from HTML files and reads them back. Runs in the tests' home folder, where
 * the catalog keeps database/.
 */
public class JavaInverterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Vector docs = new Vector();

  // a document to index, read from a file of the temporary folder
  private void doc(String name, String body) throws IOException {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), ("<html>" + body + "\n</html>").getBytes("ISO-8859-1"));
    docs.addElement(new String[] { "http://h/" + name, f.getPath(), "1" });
  }

  private void invert(String dir) throws IOException {
    new JavaInverter(false, false).invert(docs.elements(), dir);
    docs.clear();
  }

  // "field term" to "document:count ...", for each term of a set of files
  private static Map<String, String> terms(String base) throws IOException {
    IndexFileReader r = new IndexFileReader(base);
    Map<String, String> terms = new TreeMap<>();
    try (RandomAccessFile f = new RandomAccessFile(base + ".idx", "r")) {
      for (int t = 0; t < r.terms.length; t++) {
        f.seek(r.offsets[t]);
        terms.put(r.termFields[t] + " " + r.terms[t], set(f));
      }
    }
    return terms;
  }

  private static String set(RandomAccessFile f) throws IOException {
    Vector set = new Vector();
    IndexFileReader.readSet(f, set);
    StringBuilder s = new StringBuilder();
    for (Object o : set) {
      s.append(s.length() == 0 ? "" : " ").append(((int[]) o)[0]).append(':').append(((int[]) o)[1]);
    }
    return s.toString();
  }

  private static String mask(String base) throws IOException {
    try (RandomAccessFile f = new RandomAccessFile(base + ".mv", "r")) {
      return set(f);
    }
  }

  @Test
  public void findsEachWordsDocuments() throws Exception {
    String dir = tmp.newFolder("index").getPath() + "/";
    Files.write(new File(dir, "Fields.lst").toPath(), "author\n".getBytes());
    Files.write(new File(dir, "StopWord.lst").toPath(), "daily\n".getBytes());
    Files.write(new File(dir, "Entries.usr").toPath(), "1=author 0\n".getBytes());
    doc("a.html", "<title>Apple Pie</title><meta name=\"author\" content=\"Ann Smith\">"
        + "<h1>Fruit</h1>Apple daily: apple!");
    doc("b.html", "<title>Banana</title><meta name=\"colour\" content=\"yellow\">Banana split, apple");
    invert(dir);

    Map<String, String> expected = new TreeMap<>();
    expected.put("1 apple", "0:3 1:1");
    expected.put("1 banana", "1:2");
    expected.put("1 fruit", "0:1");
    expected.put("1 pie", "0:1");
    expected.put("1 split", "1:1");
    expected.put("2 ann", "0:1");
    expected.put("2 smith", "0:1");
    assertEquals(expected, terms(dir + "index"));

    IndexFileReader r = new IndexFileReader(dir + "index");
    assertArrayEquals(new String[] { "http://h/a.html", "http://h/b.html" }, r.urls);
    assertArrayEquals(new String[] { "Apple Pie", "Banana" }, r.titles);
    assertEquals("Apple daily: apple!", r.summaries[0]);
    assertEquals("ann smith", r.userFields[0].get("author"));
    assertEquals("", mask(dir + "index"));
  }

  @Test
  public void indexesTheLastWordOfADocument() throws Exception {
    String dir = tmp.newFolder("last").getPath() + "/";
    File f = new File(tmp.getRoot(), "c.html");
    Files.write(f.toPath(), "<p>green espresso</p>".getBytes("ISO-8859-1"));
    docs.addElement(new String[] { "http://h/c.html", f.getPath(), "1" });
    invert(dir);
    assertEquals(Map.of("1 green", "0:1", "1 espresso", "0:1"), terms(dir + "index"));
  }

  @Test
  public void anUpdateAddsAndRemovesDocumentsAsTheNextVersion() throws Exception {
    String name = "invert update";
    if (DatabaseCatalog.getPath(name) != null) {
      DatabaseCatalog.removeDatabase(name);
    }
    DatabaseCatalog.addDatabase(name);
    DatabaseCatalog.setState(name, CatalogState.STATE_INDEXING);
    String dir = DatabaseCatalog.getPath(name) + "/";
    doc("a.html", "old pear");
    doc("b.html", "plum");
    invert(dir);

    // a replaced, b removed, c added as version 2: documents 0 and 1 of the main set are masked
    IncrementalIndexer update = new IncrementalIndexer(dir);
    update.removeFile("http://h/b.html");
    update.endModifications();
    doc("a.html", "new pear");
    doc("c.html", "fig");
    invert(dir);
    DatabaseCatalog.incrementUpdateVersion(name);
    IndexFileWriter.write(dir, "index.mv", update);
    update.finish();
    assertEquals("2", DatabaseCatalog.getUpdateVersion(name));
    assertEquals("0:1 1:1", mask(dir + "index"));
    assertEquals(Map.of("1 fig", "1:1", "1 new", "0:1", "1 pear", "0:1"), terms(dir + "index2"));

    // removing c alone ends the update set: its documents join the main set
    update = new IncrementalIndexer(dir);
    update.removeFile("http://h/c.html");
    update.endModifications();
    DatabaseCatalog.clearDatabase(name);
    IndexFileWriter.write(dir, "index.mv", update);
    update.finish();
    assertEquals(List.of("http://h/a.html", "http://h/b.html", "http://h/a.html", "http://h/c.html"),
        List.of(new IndexFileReader(dir + "index").urls));
    assertEquals("0:1 1:1 3:1", mask(dir + "index"));
    assertFalse(new File(dir, "index2.ct").exists());
    DatabaseCatalog.removeDatabase(name);
  }
}
