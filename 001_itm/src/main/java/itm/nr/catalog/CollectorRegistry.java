package itm.nr.catalog;

import itm.nr.util.LineParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The collectors of this server, in etc/Collector.lst of its home, one line
 * <code>host port T|F</code> each (T: enabled).
 */
public class CollectorRegistry {

  private static final String COLLECTOR_FILE = "etc/Collector.lst";

  /**
   * Reads the collectors; throws IOException if there is no file.
   */
  public static Vector getCollectors () throws IOException {
    Vector collectors = new Vector();
    BufferedReader in = new BufferedReader(new FileReader(COLLECTOR_FILE));
    try {
      for (String line; (line = in.readLine()) != null; ) {
        Vector words = LineParser.split(line);
        if (words != null) {
          collectors.addElement(parse(words, 0));
        }
      }
    }
    finally {
      in.close();
    }
    return collectors;
  }

  /**
   * The collector of the words <code>host port T|F</code> from the given one on.
   */
  static Collector parse (Vector words, int first) {
    return new Collector((String)words.elementAt(first),
      Integer.parseInt((String)words.elementAt(first + 1)),
      words.elementAt(first + 2).equals("T"));
  }
}
