package itm.nr.util;

/**
 * Calls its listener once after the given number of seconds, unless it is stopped before.
 * The timer runs on a thread of its own, which starts at once.
 */
public class IdleTimer implements Runnable {

  private IdleListener listener;
  private long millis;
  private boolean stopped = false;

  /**
   * Creates and starts a timer.
   * @param listener told when the time runs out
   * @param seconds the time
   * @param priority the priority of the timer's thread
   */
  public IdleTimer (IdleListener listener, int seconds, int priority) {
    this.listener = listener;
    millis = seconds * 1000L;

    Thread thread = new Thread(this);
    thread.setDaemon(true);
    thread.setPriority(priority);
    thread.start();
  }

  /**
   * Stops the timer; the listener is not called afterwards.
   */
  public synchronized void stop () {
    stopped = true;
    notify();
  }

  /**
   * Waits for the time or the stop, then calls the listener if the time ran out.
   */
  public void run () {
    synchronized (this) {
      long end = System.currentTimeMillis() + millis;
      long left;
      while (!stopped && (left = end - System.currentTimeMillis()) > 0) {
        try {
          wait(left);
        }
        catch (InterruptedException e) {
          return;
        }
      }
      if (stopped) {
        return;
      }
    }

    // called outside the lock, as the listener usually closes its connection
    listener.onIdleTimeout();
  }
}
