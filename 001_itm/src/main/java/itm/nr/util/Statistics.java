package itm.nr.util;

import java.util.Hashtable;

/**
 * The server's statistics: named values that the server updates and the STAT command lists.
 */
public class Statistics {

  private static Hashtable values = new Hashtable();

  /**
   * Sets the value of the named statistic.
   */
  public static void setValue (String key, String value) {
    values.put(key, value);
  }

  /**
   * Returns every statistic, its name mapped to its value.
   */
  public static Hashtable getValues () {
    return values;
  }
}
