package itm.nr.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The fields of an index, kept in its Fields.lst with one field name a line. A field's code is
 * its line number plus one, so the first field has code 2: codes 0 and 1 are not fields, and 1
 * marks contents text. The table maps each name to its code as a <code>Byte</code>.
 */
public class FieldTable extends Hashtable {

  private static final int FIRST_CODE = 2;

  private String path;
  private boolean modified = false;

  /**
   * Reads the fields of the given file; a missing file gives an empty table.
   * @param path the path of the Fields.lst file
   */
  public FieldTable (String path) throws IOException {
    this.path = path;

    if (!(new File(path)).exists()) {
      return;
    }

    BufferedReader in = new BufferedReader(new FileReader(path));
    try {
      String name;
      while ((name = in.readLine()) != null) {
        name = name.trim();
        if (name.length() != 0) {
          fieldCode(name);
        }
      }
    }
    finally {
      in.close();
    }
    modified = false;
  }

  /**
   * Returns the code of the named field, adding the field with the next code if it is new.
   */
  public synchronized byte fieldCode (String name) {
    Byte code = (Byte)get(name);
    if (code == null) {
      code = Byte.valueOf((byte)(size() + FIRST_CODE));
      put(name, code);
      modified = true;
    }
    return code.byteValue();
  }

  public void setModified (boolean modified) {
    this.modified = modified;
  }

  /**
   * Writes the fields to the file in the order of their codes, if the table was modified.
   */
  public synchronized void save () throws IOException {
    if (!modified) {
      return;
    }

    String[] names = new String[size()];
    Enumeration keys = keys();
    while (keys.hasMoreElements()) {
      String name = (String)keys.nextElement();
      names[((Byte)get(name)).byteValue() - FIRST_CODE] = name;
    }

    PrintStream out = new PrintStream(new FileOutputStream(path));
    for (int i = 0; i < names.length; i++) {
      out.println(names[i]);
    }
    out.close();
    modified = false;
  }
}
