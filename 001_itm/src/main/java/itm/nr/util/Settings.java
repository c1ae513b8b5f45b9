package itm.nr.util;

/**
 * The priorities of the server's threads.
 */
public class Settings {

  /**
   * Idle timers, which must fire while other threads are busy.
   */
  public static final int TIMER_PRIORITY = Thread.NORM_PRIORITY + 2;

  /**
   * Admin and search client connections.
   */
  public static final int CONNECTION_PRIORITY = Thread.NORM_PRIORITY;

  /**
   * The thread that hands searchers to the connections.
   */
  public static final int ALLOCATOR_PRIORITY = Thread.NORM_PRIORITY + 1;

  /**
   * Connections to alternate servers.
   */
  public static final int CASCADE_PRIORITY = Thread.NORM_PRIORITY;

  /**
   * Index builds, which run in the background.
   */
  public static final int INVERSION_PRIORITY = Thread.NORM_PRIORITY - 2;
}
