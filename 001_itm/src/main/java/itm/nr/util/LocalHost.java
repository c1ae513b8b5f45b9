package itm.nr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host the server runs on.
 */
public class LocalHost {

  /**
   * Returns the name of the local host, or "localhost" if it cannot be found.
   */
  public static String getName () {
    try {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e) {
      return "localhost";
    }
  }
}
