package itm.nr.util;

/**
 * Told by an <code>IdleTimer</code> when its time has run out.
 *
 * @see itm.nr.util.IdleTimer
 */
public interface IdleListener {

  /**
   * Called once when the timer runs out without having been stopped.
   */
  void onIdleTimeout ();
}
