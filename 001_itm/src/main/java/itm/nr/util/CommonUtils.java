package itm.nr.util;

import java.io.File;

/**
 * Small helpers used across the server.
 */
public class CommonUtils {

  private static int tempCount = 0;

  /**
   * Deletes a file, and logs it if the file could not be deleted.
   * @param logSource the source named in the log line
   * @param path the file
   */
  public static void deleteFile (String logSource, String path) {
    if (!(new File(path)).delete()) {
      Log.log(logSource, "Unable to delete " + path, 1);
    }
  }

  /**
   * Tells whether c is the digit of a heading tag, 1 to 6.
   */
  public static boolean isHeadingDigit (char c) {
    return c >= '1' && c <= '6';
  }

  /**
   * Tells whether c starts a tag name that the parser skips: any letter, as the parser has
   * already taken the tags it reads.
   */
  public static boolean isSkippedTagStart (char c) {
    return Character.isLetter(c);
  }

  /**
   * Called at the end of every index build, whether it succeeded or failed; frees the memory
   * the build held.
   */
  public static void inversionFinished () {
    System.gc();
  }

  /**
   * Returns a new path for a temporary file in the results directory; its name starts with
   * "tmp".
   */
  public static synchronized String newTempPath () {
    tempCount++;
    return ServerProperties.getResultsDirectory() + "/tmp"
           + System.currentTimeMillis() + "_" + tempCount;
  }
}
