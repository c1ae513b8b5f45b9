package itm.nr.admin;

import java.util.Hashtable;

/**
 * The admin logins, keyed by the port of the connection that logged in. One 
 * admin at a time is logged in, since the edits in progress are shared by the 
 * server.
 */

public class AdminSessions {

  /**
   * For each port that logged in, Boolean.TRUE while its session is active.
   */
  private static Hashtable sessions = new Hashtable();

  /**
   * Logs in the connection on the given port; its session is active.
   *
   * @param port The connection's port.
   */
  public static synchronized void login(int port) {
    sessions.put(Integer.valueOf(port), Boolean.TRUE);
  }

  /**
   * Is an admin logged in, on the given port's connection or another.
   *
   * @param port The port of the connection that asks.
   * @return True if an active session exists.
   */
  public static synchronized boolean isLoggedIn(int port) {
    return sessions.contains(Boolean.TRUE);
  }

  /**
   * Is the session of the connection on the given port active.
   *
   * @param port The connection's port.
   * @return True if the connection is logged in.
   */
  public static synchronized boolean isActive(int port) {
    return Boolean.TRUE.equals(sessions.get(Integer.valueOf(port)));
  }

  /**
   * Ends the session of the connection on the given port.
   *
   * @param port The connection's port.
   */
  public static synchronized void deactivate(int port) {
    if(sessions.containsKey(Integer.valueOf(port)))
      sessions.put(Integer.valueOf(port), Boolean.FALSE);
  }

  /**
   * Forgets the connection on the given port, which has closed.
   *
   * @param port The connection's port.
   */
  public static synchronized void release(int port) {
    sessions.remove(Integer.valueOf(port));
  }

  /**
   * Ends every session; their connections are refused from then on.
   */
  public static synchronized void clearLogins() {
    sessions.clear();
  }
}
