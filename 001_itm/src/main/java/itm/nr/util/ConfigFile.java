package itm.nr.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A <code>Properties</code> table kept in a file: the catalogs, the info file of each database
 * and the other key/value files of the server.
 */
public class ConfigFile extends Properties {

  /**
   * Reads the file at the given path. What the table held is cleared first, once the file is
   * open, so one instance can be reused for several files; a file that cannot be opened leaves
   * the table as it was.
   * @param path the path of the file
   */
  public void load (String path) throws IOException {
    FileInputStream in = new FileInputStream(path);
    try {
      clear();
      load(in);
    }
    finally {
      in.close();
    }
  }

  /**
   * Writes the table to the file at the given path.
   * @param path the path of the file
   * @param header the comment written on top of the file
   */
  public void save (String path, String header) throws IOException {
    FileOutputStream out = new FileOutputStream(path);
    try {
      store(out, header);
    }
    finally {
      out.close();
    }
  }
}
