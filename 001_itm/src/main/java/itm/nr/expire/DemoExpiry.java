package itm.nr.expire;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The demo period: 30 days from the first check, made when the first search client connects to
 * the server in its home, the working directory. That check records its time there, in the file
 * Demo.dat, in milliseconds.
 */
public class DemoExpiry {

  private static final String RECORD_FILE = "Demo.dat";

  private static final long PERIOD = 30L * 24 * 60 * 60 * 1000;

  /**
   * Tells whether the demo period is over; so it is too when the record cannot be read or
   * written.
   */
  public static boolean hasExpired () {
    long first = getFirstStart();
    return first < 0 || System.currentTimeMillis() - first > PERIOD;
  }

  /**
   * Returns the time of the first check, recording the current time if there is no record yet;
   * -1 if the record cannot be read or written.
   */
  static synchronized long getFirstStart () {
    File record = new File(RECORD_FILE);
    try {
      if (!record.exists()) {
        long now = System.currentTimeMillis();
        PrintWriter out = new PrintWriter(new FileWriter(record));
        out.println(now);
        out.close();
        return out.checkError() ? -1 : now;
      }
      BufferedReader in = new BufferedReader(new FileReader(record));
      try {
        String line = in.readLine();
        return line == null ? -1 : Long.parseLong(line.trim());
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      return -1;
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }
}
