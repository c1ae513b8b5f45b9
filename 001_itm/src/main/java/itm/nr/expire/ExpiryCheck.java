package itm.nr.expire;

/**
 * The second test of the demo period: the clock may not stand before the server's first start.
 */
public class ExpiryCheck {

  /**
   * Tells whether the clock stands before the recorded first start, or there is no record to be
   * had.
   */
  public static boolean isExpired () {
    long first = DemoExpiry.getFirstStart();
    return first < 0 || System.currentTimeMillis() < first;
  }
}
