package itm.nr.expire;

/**
 * The second test of the demo period: the clock may not stand before the recorded first check.
 */
public class ExpiryCheck {

  /**
   * Tells whether the clock stands before the recorded first check, or there is no record to be
   * had.
   */
  public static boolean isExpired () {
    long first = DemoExpiry.getFirstStart();
    return first < 0 || System.currentTimeMillis() < first;
  }
}
