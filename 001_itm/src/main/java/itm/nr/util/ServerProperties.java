package itm.nr.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The server's settings, read from etc/Server.cfg in the server's home folder. Every key has a
 * default, which stands when the file or the key is missing or a number does not parse, so the
 * server also runs without the file. Ports and lengths are numbers, timeouts are seconds, the
 * searcher load levels are average waits in milliseconds, and META_AS_TEXT is T or F.
 */
public class ServerProperties {

  private static final String PROPERTIES_FILE = "etc/Server.cfg";

  private static final ConfigFile DEFAULTS = new ConfigFile();

  private static ConfigFile properties = new ConfigFile();
  private static boolean loaded = false;

  static {
    DEFAULTS.put("LISTEN_ADDRESS", "127.0.0.1");
    DEFAULTS.put("ADMIN_PORT", "9000");
    DEFAULTS.put("SEARCH_PORT", "9001");
    DEFAULTS.put("IDLE_TIMEOUT", "600");
    DEFAULTS.put("MAX_CONNECTIONS", "50");
    DEFAULTS.put("RESULTS_DIR", "results");
    DEFAULTS.put("RESULTS_URL", "/results");
    DEFAULTS.put("PAGE_BASE", "");
    DEFAULTS.put("NO_RESULTS_URL", "/noresults.html");
    DEFAULTS.put("EXPIRED_URL", "/expired.html");
    DEFAULTS.put("RESULTS_PER_PAGE", "10");
    DEFAULTS.put("MIN_SEARCHERS", "1");
    DEFAULTS.put("MAX_SEARCHERS", "4");
    DEFAULTS.put("GROW_LEVEL", "1000");
    DEFAULTS.put("SHRINK_LEVEL", "100");
    DEFAULTS.put("MAX_RESULTS", "200");
    DEFAULTS.put("MAX_VERSIONED_RESULTS", "200");
    DEFAULTS.put("MAX_PARSE_LENGTH", "500000");
    DEFAULTS.put("MAX_META_LENGTH", "1000");
    DEFAULTS.put("MAX_IN_MEMORY_LENGTH", "100000");
    DEFAULTS.put("META_AS_TEXT", "F");
    DEFAULTS.put("BUILD_TYPE", "None");
    DEFAULTS.put("PATHS_G", "");
    DEFAULTS.put("PATHS_A", "");
    DEFAULTS.put("PATHS_M", "");
    DEFAULTS.put("PATHS_F", "");
    DEFAULTS.put("LOG_LEVEL", "1");

    reload();
  }

  /**
   * Reads the properties file again; values set since the last read are dropped. If the file
   * cannot be read, the values stay as they were and <code>isLoaded</code> turns false.
   */
  public static synchronized void reload () {
    try {
      properties.load(PROPERTIES_FILE);
      loaded = true;
    }
    catch (IOException e) {
      loaded = false;
    }
  }

  /**
   * Tells whether the properties file was read by the last reload.
   */
  public static boolean isLoaded () {
    return loaded;
  }

  /**
   * Writes the values that are set to the properties file.
   */
  public static synchronized void save () throws IOException {
    properties.save(PROPERTIES_FILE, "Server properties");
  }

  /**
   * Sets a property until the next reload; <code>save</code> keeps it.
   * @param name one of the keys
   * @param value the new value
   */
  public static void setProperty (String name, String value) throws ItemNotFoundException {
    if (DEFAULTS.getProperty(name) == null) {
      throw new ItemNotFoundException(name);
    }
    properties.put(name, value);
  }

  /**
   * Returns every property, its key mapped to its value.
   */
  public static Hashtable getValues () {
    Hashtable values = new Hashtable();
    Enumeration keys = DEFAULTS.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      values.put(key, get(key));
    }
    return values;
  }

  /**
   * The address the server listens on.
   */
  public static String getListenAddress () {
    return get("LISTEN_ADDRESS");
  }

  public static int getAdminPort () {
    return getInt("ADMIN_PORT");
  }

  public static int getSearchPort () {
    return getInt("SEARCH_PORT");
  }

  /**
   * Seconds without a command after which an admin connection is closed; 0 for never.
   */
  public static int getIdleTimeout () {
    return getInt("IDLE_TIMEOUT");
  }

  public static int getMaxConnections () {
    return getInt("MAX_CONNECTIONS");
  }

  /**
   * The local directory where result pages and temporary files are written.
   */
  public static String getResultsDirectory () {
    return get("RESULTS_DIR");
  }

  /**
   * The URL of the results directory, the base of the addresses of result pages.
   */
  public static String getResultsUrl () {
    return get("RESULTS_URL");
  }

  public static String getPageBase () {
    return get("PAGE_BASE");
  }

  /**
   * The address given for a search without results.
   */
  public static String getNoResultsUrl () {
    return get("NO_RESULTS_URL");
  }

  /**
   * The address given once the demo version has expired.
   */
  public static String getExpiredUrl () {
    return get("EXPIRED_URL");
  }

  public static int getResultsPerPage () {
    return getInt("RESULTS_PER_PAGE");
  }

  public static int getMinSearchers () {
    return getInt("MIN_SEARCHERS");
  }

  public static int getMaxSearchers () {
    return getInt("MAX_SEARCHERS");
  }

  /**
   * The average wait above which a searcher is added.
   */
  public static int getGrowLevel () {
    return getInt("GROW_LEVEL");
  }

  /**
   * The average wait below which a searcher is dropped.
   */
  public static int getShrinkLevel () {
    return getInt("SHRINK_LEVEL");
  }

  public static int getMaxResults () {
    return getInt("MAX_RESULTS");
  }

  public static int getMaxVersionedResults () {
    return getInt("MAX_VERSIONED_RESULTS");
  }

  /**
   * The number of characters parsed of each document.
   */
  public static int getMaxParseLength () {
    return getInt("MAX_PARSE_LENGTH");
  }

  /**
   * The number of characters kept of a meta value.
   */
  public static int getMaxMetaLength () {
    return getInt("MAX_META_LENGTH");
  }

  /**
   * The largest fetched document that is kept in memory.
   */
  public static int getMaxInMemoryLength () {
    return getInt("MAX_IN_MEMORY_LENGTH");
  }

  /**
   * Tells whether meta values are indexed as text too.
   */
  public static boolean isMetaIndexedAsText () {
    return get("META_AS_TEXT").equals("T");
  }

  /**
   * The build type of the server: None, CGI, Java Viewer &amp; CGI or Java Viewer &amp; Byte
   * Server.
   */
  public static String getBuildType () {
    return get("BUILD_TYPE");
  }

  /**
   * Returns the path list of the given kind, G, A, M or F: the key PATHS_ and the kind, its
   * paths separated by ';'.
   */
  public static Vector getPaths (String kind) {
    Vector paths = new Vector();
    StringTokenizer st = new StringTokenizer(get("PATHS_" + kind), ";");
    while (st.hasMoreTokens()) {
      paths.addElement(st.nextToken().trim());
    }
    return paths;
  }

  /**
   * The highest level of the lines written to the log.
   */
  public static int getLogLevel () {
    return getInt("LOG_LEVEL");
  }

  private static String get (String key) {
    return properties.getProperty(key, DEFAULTS.getProperty(key));
  }

  private static int getInt (String key) {
    try {
      return Integer.parseInt(get(key).trim());
    }
    catch (NumberFormatException e) {
      return Integer.parseInt(DEFAULTS.getProperty(key));
    }
  }
}
