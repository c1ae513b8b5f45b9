/*
 * Checks three helpers, run from the working folder so the files they write land there: that
 * LineParser.split keeps quoted runs whole, that ConfigFile.load drops entries put before it, and
 * that FieldTable numbers names and keeps them across a save and reload.
 */
package itm.nr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import org.junit.Test;

/**
 * Runs in the tests' home folder (surefire's working directory).
 */
public class UtilTest {

  @Test
  public void splitsQuotedWords() {
    assertEquals(Arrays.asList("20260105070309", "1", "", "a b", "c"),
                 LineParser.split(" 20260105070309 1 \"\" \"a b\"\tc "));
    // A line of only spaces yields null, not an empty list.
    assertNull(LineParser.split("  "));
  }

  @Test
  public void configFileLoadReplacesWhatItHeld() throws Exception {
    FileWriter w = new FileWriter("second.cfg");
    w.write("b=2\n");
    w.close();
    ConfigFile file = new ConfigFile();
    file.put("a", "1");
    file.load("second.cfg");
    assertEquals("{b=2}", file.toString());
  }

  @Test
  public void numbersAndSavesFields() throws Exception {
    // Deleting the list first makes the table start empty, so "title" gets the first code the test
    // expects, 2.
    new File("Fields.lst").delete();
    FieldTable fields = new FieldTable("Fields.lst");
    assertEquals(2, fields.fieldCode("title"));
    assertEquals(3, fields.fieldCode("author"));
    assertEquals(2, fields.fieldCode("title"));
    fields.save();
    assertEquals(3, new FieldTable("Fields.lst").fieldCode("author"));
  }
}
