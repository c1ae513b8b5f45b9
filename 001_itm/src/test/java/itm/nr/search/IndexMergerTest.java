/*
 * Tests IndexMerger on document sets that the test writes itself as tries of TrieRecord headers,
 * one byte of the document number per level and a counted leaf at the fifth level. setUp points
 * RESULTS_DIR at a temporary folder and writes the sets a and b. merge runs one operation on a and
 * b, exports the output and walks it back into leaf counts by document number. The other tests
 * cover a set merged with itself, a single input, and which files close deletes.
 */
package itm.nr.search;

import static org.junit.Assert.*;

import itm.nr.invert.TrieRecord;
import itm.nr.util.ServerProperties;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexMergerTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private File results;
  private String a;
  private String b;

  /**
   * Lets unbound method references such as IndexMerger::mergeIntersect and lambdas such as m ->
   * m.mergeLevel(1) be passed to merge.
   */
  private interface Merge {
    boolean run(IndexMerger m) throws Exception;
  }

  @Before
  public void setUp() throws Exception {
    results = dir.newFolder("results");
    ServerProperties.setProperty("RESULTS_DIR", results.getPath());
    // a is {1, 2, 300, 70000, 1<<24}, each with count 1. b is {2, 5, 300, 301}, each with count 2.
    // 1<<24 is 16777216, which puts a non-zero byte only at the first level.
    a = set(1, 1, 2, 300, 70000, 1 << 24);
    b = set(2, 2, 5, 300, 301);
  }

  @Test
  public void setOperationsGiveTheExpectedDocuments() throws Exception {
    assertEquals(List.of(2, 300), docs(merge(IndexMerger::mergeIntersect)));
    assertEquals(List.of(1, 2, 5, 300, 301, 70000, 1 << 24), docs(merge(IndexMerger::mergeUnion)));
    // Negation keeps the documents of a that are not in b. Difference keeps those in exactly one
    // of the two sets, so 5 and 301 from b join as well.
    assertEquals(List.of(1, 70000, 1 << 24), docs(merge(IndexMerger::mergeNegation)));
    assertEquals(List.of(1, 5, 301, 70000, 1 << 24), docs(merge(IndexMerger::mergeDifference)));
    // the difference of a set and itself is empty, and no record is written
    IndexMerger m = new IndexMerger(a, 0, a, 0, dir.newFile().getPath());
    // A merge of a set with itself returns false here, and the merge helper asserts true for the
    // other operations.
    assertFalse(m.mergeDifference());
    m.close();
  }

  @Test
  public void mergeLevelAddsTheCountsOfADocument() throws Exception {
    // mergeLevel(1) keeps the shared documents 2 and 300, each with its counts added: 1 from a + 2
    // from b = 3.
    assertEquals(Map.of(2, 3, 300, 3), merge(m -> m.mergeLevel(1)));
  }

  @Test
  public void exportOutputPutsParentsBeforeChildren() throws Exception {
    // With no second input, the union of a is a again. Equal bytes show the merger lays out
    // parents before children just as write does.
    IndexMerger m = new IndexMerger(a, 0, null, 0, dir.newFile().getPath());
    m.mergeUnion();
    assertArrayEquals(Files.readAllBytes(Paths.get(a)), Files.readAllBytes(Paths.get(m.exportOutput())));
    m.close();
  }

  @Test
  public void closeDeletesTemporaryInputs() throws Exception {
    IndexMerger m = new IndexMerger(null, 0, a, 0, dir.newFile().getPath());
    // Constructing the merger makes exactly one file in RESULTS_DIR. close removes it and leaves
    // the input file a in place.
    assertEquals(1, results.list().length);
    m.close();
    assertEquals(0, results.list().length);
    assertTrue(new File(a).exists());
  }

  private Map<Integer, Integer> merge(Merge op) throws Exception {
    IndexMerger m = new IndexMerger(a, 0, b, 0, dir.newFile().getPath());
    // Each operation run through this helper must report true.
    assertTrue(op.run(m));
    String out = m.exportOutput();
    m.close();
    Map<Integer, Integer> docs = new LinkedHashMap<>();
    try (RandomAccessFile f = new RandomAccessFile(out, "r")) {
      read(f, 0, docs);
    }
    return docs;
  }

  private static List<Integer> docs(Map<Integer, Integer> docs) {
    return new ArrayList<>(docs.keySet());
  }

  /** Reads a set of documents, leaf counts by document number. */
  private static void read(RandomAccessFile f, int prefix, Map<Integer, Integer> docs) throws IOException {
    TrieRecord r = new TrieRecord();
    r.readHeader(f);
    // Flag 0x20 marks a leaf, whose count is stored under the number built so far.
    if ((r.flags & 0x20) != 0) {
      docs.put(prefix, r.count);
    }
    // nextLetter(-1) gives the first letter set in the record and -1 ends the walk, so children
    // are visited in ascending order.
    for (short c = r.nextLetter((short) -1); c != -1; c = r.nextLetter(c)) {
      // Appends one byte per level. For 300 = 0x0000012C the letters are 0, 0, 1, 0x2C, and
      // ((0<<8|0)<<8|1)<<8|0x2C = 300.
      read(f, prefix << 8 | c, docs);
    }
  }

  private String set(int count, int... numbers) throws IOException {
    // A sorted map, so write visits the letters in ascending order and every leaf of a set has the
    // same count.
    TreeMap<Integer, Integer> docs = new TreeMap<>();
    for (int d : numbers) {
      docs.put(d, count);
    }
    File file = dir.newFile();
    try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
      write(f, docs, 1);
    }
    return file.getPath();
  }

  /** Writes a set of documents as TrieRecord describes it. */
  private static void write(RandomAccessFile f, SortedMap<Integer, Integer> docs, int depth) throws IOException {
    TrieRecord r = new TrieRecord();
    // After four byte levels each branch holds one document. It becomes a leaf with flags 0x20 and
    // extra flags 2, carrying that document's count.
    if (depth == 5) {
      r.setFlags((byte) 0x20);
      r.setExtraFlags((byte) 2);
      r.count = docs.get(docs.firstKey());
      r.writeHeader(f);
      return;
    }
    // Gives shifts of 24, 16, 8 and 0 for depths 1 to 4. At depth 1, for example, 70000 >>> 24 is
    // 0.
    int shift = 32 - 8 * depth;
    r.setFlags((byte) 0x10);
    for (int d : docs.keySet()) {
      int c = d >>> shift & 0xFF;
      // Sets bit c of the letter bitmap, 8 letters to a byte, and counts the documents under
      // letter c.
      r.letterBitmap[c >> 3] |= 1 << (c & 7);
      r.letterCounts[c]++;
    }
    long start = f.getFilePointer();
    // The header is written first with bodyLength still unset, to reserve its place ahead of the
    // children.
    int header = r.writeHeader(f);
    for (short c = r.nextLetter((short) -1); c != -1; c = r.nextLetter(c)) {
      int letter = c;
      TreeMap<Integer, Integer> below = new TreeMap<>(docs);
      // The copy is filtered to one letter through its keySet view, so docs itself stays whole for
      // the other letters.
      below.keySet().removeIf(d -> (d >>> shift & 0xFF) != letter);
      write(f, below, depth + 1);
    }
    // The body is everything written after the header. The header is then rewritten in place,
    // which leaves the children intact only if it has the same length both times.
    r.bodyLength = f.getFilePointer() - start - header;
    f.seek(start);
    r.writeHeader(f);
    // Returns the file pointer to the end so that a sibling is written after this subtree.
    f.seek(f.length());
  }
}
