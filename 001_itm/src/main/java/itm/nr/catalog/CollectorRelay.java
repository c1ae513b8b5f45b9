package itm.nr.catalog;

import itm.nr.util.ConnectionThread;
import itm.nr.util.LineParser;
import itm.nr.util.Log;
import itm.nr.util.Settings;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sends a GET_ALL request to a collector's admin port and reads the collectors of its reply.
 */
public class CollectorRelay extends ConnectionThread {

  private String source;

  private Hashtable results;

  /**
   * Connects to the collector, sends the line and starts reading the reply.
   *
   * @param source The address the request names, for the log.
   * @param collector The collector to ask.
   * @param line The request line.
   */
  public CollectorRelay (String source, Collector collector, String line) throws IOException {
    super(collector.host, collector.port, 0, Settings.CONNECTION_PRIORITY);
    this.source = source;
    out.println(line);
    start();
  }

  /**
   * The collectors of the reply, keyed by host:port; null if it could not be read.
   */
  public synchronized Hashtable getResults () {
    return results;
  }

  /**
   * Reads the status line and the lines <code>ALT_SERVER host port T|F</code> up to END.
   */
  public void run () {
    Hashtable collectors = new Hashtable();
    try {
      String line = reader.readLine();
      while ((line = reader.readLine()) != null && !line.equals("END")) {
        Vector words = LineParser.split(line);
        Collector c = CollectorRegistry.parse(words, 1);
        collectors.put(c.host + ":" + c.port, c);
      }
      synchronized (this) {
        results = collectors;
      }
    }
    catch (Exception e) {
      Log.log("CollectorRelay " + source, e, "Unable to read the collectors");
    }
    close();
  }
}
