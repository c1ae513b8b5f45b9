package itm.nr.invert;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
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

  @Test
  public void indexesTheLastWordOfADocument() throws Exception {
    String dir = tmp.newFolder("last").getPath() + "/";
    File f = new File(tmp.getRoot(), "c.html");
    Files.write(f.toPath(), "<p>green espresso</p>".getBytes("ISO-8859-1"));
    docs.addElement(new String[] { "http://h/c.html", f.getPath(), "1" });
    // a document that ends inside a comment keeps its words too
    f = new File(tmp.getRoot(), "d.html");
    Files.write(f.toPath(), "<p>latte</p><!-- end".getBytes("ISO-8859-1"));
    docs.addElement(new String[] { "http://h/d.html", f.getPath(), "1" });
    invert(dir);
    assertEquals(Map.of("1 green", "0:1", "1 espresso", "0:1", "1 latte", "1:1"), terms(dir + "index"));
  }
}
