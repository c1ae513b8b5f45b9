package itm.nr.catalog;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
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
}
