package itm.nr.catalog;

/**
 * A server that GET_ALL asks for its collectors: its host, its admin port, and whether it is
 * asked.
 */
public class Collector {

  public String host;

  public int port;

  public boolean enabled;

  public Collector (String host, int port, boolean enabled) {
    this.host = host;
    this.port = port;
    this.enabled = enabled;
  }

  /**
   * The line of the collector file: <code>host port T|F</code>.
   */
  public String toString () {
    return host + " " + port + " " + (enabled ? "T" : "F");
  }
}
