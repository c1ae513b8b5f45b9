package itm.nr.util;

import java.io.File;
import java.io.IOException;

/**
 * Helpers for the files of an index.
 */
public class IndexUtils {

  /**
   * The lists a new index starts with, empty: the URL list, the map and the parser extensions.
   */
  private static final String[] EMPTY_FILES = { "FileList.int", "FileMap.lst", "Ext.lst" };

  /**
   * Creates the empty files of a new index in its directory; files already there are kept.
   * @param dbPath the directory of the index
   */
  public static void prepare (String dbPath) throws IOException {
    for (int i = 0; i < EMPTY_FILES.length; i++) {
      (new File(dbPath, EMPTY_FILES[i])).createNewFile();
    }
  }

  /**
   * Returns the name shown for an indexing phase, or "" for a phase that is not shown: phases
   * are numbered from 1, so 3 gives "Phase 3" and 0 gives "".
   */
  public static String phaseName (int phase) {
    if (phase < 1) {
      return "";
    }
    return "Phase " + phase;
  }
}
