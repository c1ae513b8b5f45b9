package itm.nr.util;

import java.util.Date;

/**
 * Writes the server's log to standard output, one line for each entry. Level 0 is for events,
 * 1 for errors and 2 for details; an entry is written only when its level is at most the
 * <code>LOG_LEVEL</code> server property.
 */
public class Log {

  /**
   * Writes a line of text.
   * @param source who writes the line
   * @param text the text
   * @param level the level of the line
   */
  public static void log (String source, String text, int level) {
    if (level > ServerProperties.getLogLevel()) {
      return;
    }
    System.out.println(new Date() + " " + source + ": " + text);
  }

  /**
   * Writes an exception at the error level, after the heading if there is one.
   * @param source who writes the line
   * @param e the exception
   * @param heading what was being done, or ""
   */
  public static void log (String source, Exception e, String heading) {
    if (heading.length() == 0) {
      log(source, e.toString(), 1);
    }
    else {
      log(source, heading + ": " + e, 1);
    }
  }
}
