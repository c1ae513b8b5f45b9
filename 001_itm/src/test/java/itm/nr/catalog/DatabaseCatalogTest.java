package itm.nr.catalog;

import static org.junit.Assert.*;

import itm.nr.util.ItemNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;
import org.junit.Test;

/**
 * Runs in the tests' home folder (surefire's working directory), where the catalog keeps
 * database/.
 */
public class DatabaseCatalogTest implements CatalogState {

  // a new index of the given name; one left by an earlier run is removed first
  static String fresh(String name) throws Exception {
    if (DatabaseCatalog.getPath(name) != null) {
      DatabaseCatalog.removeDatabase(name);
    }
    DatabaseCatalog.addDatabase(name);
    return DatabaseCatalog.getPath(name);
  }

  @Test
  public void createsAnIndex() throws Exception {
    String path = fresh("new index");
    assertEquals("database/new-index", path);
    int count = DatabaseCatalog.getNames().size();
    DatabaseCatalog.addDatabase(" new index ");
    assertEquals(count, DatabaseCatalog.getNames().size());
    String[] files = { "db.inf", "Format.lst", "FileList.int", "FileMap.lst", "Ext.lst" };
    for (int i = 0; i < files.length; i++) {
      assertTrue(files[i], new File(path, files[i]).isFile());
    }
    assertEquals(STATE_EDIT, DatabaseCatalog.getState("new index"));
    assertEquals("0", DatabaseCatalog.getUpdateVersion("new index"));
    try {
      DatabaseCatalog.addDatabase("../outside");
      fail();
    }
    catch (IOException e) {}
    assertNull(DatabaseCatalog.getPath("../outside"));
  }

  @Test
  public void keepsTheInfoOfAnIndex() throws Exception {
    fresh("info");
    DatabaseCatalog.setState("info", STATE_INACTIVE);
    DatabaseCatalog.setBuildType("info", "CGI");
    DatabaseCatalog.setBuildType("info", "Other");
    DatabaseCatalog.setFieldStatus("info", true);
    DatabaseCatalog.setComment("info", "a comment");
    DatabaseCatalog.setUpdateVersion("info", "3");
    DatabaseCatalog.incrementUpdateVersion("info");
    fresh("other");
    assertEquals(STATE_INACTIVE, DatabaseCatalog.getState("info"));
    assertEquals("CGI", DatabaseCatalog.getBuildType("info"));
    assertTrue(DatabaseCatalog.getFieldStatus("info"));
    assertFalse(DatabaseCatalog.getFieldStatus("other"));
    assertEquals("a comment", DatabaseCatalog.getComment("info"));
    assertEquals("4", DatabaseCatalog.getUpdateVersion("info"));
    assertNull(DatabaseCatalog.getComment("other"));
    try {
      DatabaseCatalog.getState("missing");
      fail();
    }
    catch (ItemNotFoundException e) {}
  }

  @Test
  public void listsTheInfoLines() throws Exception {
    fresh("lines");
    Date date = new Date(0);
    DatabaseCatalog.setDate("lines", date);
    DatabaseCatalog.setProgress("lines", 2, 50);
    DatabaseCatalog.setException("lines", "disk full");
    Vector lines = DatabaseCatalog.getInfoLines("lines");
    assertEquals(3, lines.size());
    assertTrue(lines.contains("\"Date of last build\" \"" + date + "\""));
    assertTrue(lines.contains("\"Last completed indexing phase\" \"Phase 2 (50%)\""));
    assertTrue(lines.contains("\"Error during indexing\" \"disk full\""));

    DatabaseCatalog.setProgress("lines", 0, 0);
    DatabaseCatalog.setState("lines", STATE_ACTIVE);
    lines = DatabaseCatalog.getInfoLines("lines");
    assertEquals(5, lines.size());
    assertEquals("\"Size of index.ct\" \"0\"", lines.lastElement());
  }

  @Test
  public void copiesClearsAndRemovesAnIndex() throws Exception {
    String path = fresh("original");
    DatabaseCatalog.setState("original", STATE_ACTIVE);
    DatabaseCatalog.setComment("original", "kept");
    DatabaseCatalog.setUpdateVersion("original", "2");
    new File(path, "index2.mv").createNewFile();
    new File(path, "index.mv").createNewFile();

    if (DatabaseCatalog.getPath("copy") != null) {
      DatabaseCatalog.removeDatabase("copy");
    }
    DatabaseCatalog.copyDatabase("original", "copy");
    assertEquals(STATE_INACTIVE, DatabaseCatalog.getState("copy"));
    assertEquals(STATE_ACTIVE, DatabaseCatalog.getState("original"));
    assertEquals("kept", DatabaseCatalog.getComment("copy"));
    assertTrue(new File("database/copy/index2.mv").exists());

    DatabaseCatalog.clearDatabase("original");
    assertFalse(new File(path, "index2.mv").exists());
    assertTrue(new File(path, "index.mv").exists());
    assertEquals("0", DatabaseCatalog.getUpdateVersion("original"));

    DatabaseCatalog.removeDatabase("original");
    assertNull(DatabaseCatalog.getPath("original"));
    assertFalse(new File(path).exists());
    try {
      DatabaseCatalog.removeDatabase("original");
      fail();
    }
    catch (ItemNotFoundException e) {}
  }
}
