package itm.nr.catalog;

/**
 * A server that a CASCADE search also asks: its host, its search port, the seconds to wait for
 * the connection and the seconds to wait for the reply (0 or less: no limit).
 */
public class AlternateServer {

  public String name;

  public int port;

  public int connectTimeout;

  public int timeout;

  public AlternateServer () {
  }

  /**
   * The line of the catalog file: <code>host port connectTimeout timeout</code>.
   */
  public String toString () {
    return name + " " + port + " " + connectTimeout + " " + timeout;
  }
}
