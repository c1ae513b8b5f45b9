/*
 * Runs the admin SCHEDULE commands over NRCP against a TestServer that is created before each test
 * and stopped after it. `login` opens a connection and logs in as the admin. `now` reads the
 * server's clock with GET_TIME, so every scheduled time is an offset from the server's time and
 * not from the test JVM's. One test sets entries, waits for the due one to run, edits the schedule
 * and checks that it survives a restart. The other test checks that a past time and an unknown
 * index are refused.
 */
package itm.nr.admin;

import static org.junit.Assert.*;

import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SCHEDULE commands against a server started in a fresh copy of its home.
 */
public class ScheduleCommandsTest {

  /**
   * The NRCP status line for success, status code 0, which most commands here are expected to
   * return.
   */
  private static final String OK = "NRCP/1.0 0 OK";

  private TestServer server;

  @Before
  public void startServer() throws Exception {
    // Each test gets a server of its own, so a schedule left by one test cannot reach another.
    server = new TestServer();
  }

  @After
  public void stopServer() throws Exception {
    // The field stays null if the constructor threw, and stop must not be called on it then.
    if (server != null) {
      server.stop();
    }
  }

  private Client login() throws Exception {
    Client c = server.connect();
    assertEquals(OK, c.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
    return c;
  }

  /** The server's current time, as GET_TIME gives it. */
  private Date now(Client c) throws Exception {
    // The first line is the status and the second is "SCHEDULE " followed by the formatted time,
    // so the prefix is cut off before parsing.
    List<String> time = c.list("NRCP/1.0 SCHEDULE GET_TIME");
    assertEquals(OK, time.get(0));
    return DateFormatter.parse(time.get(1).substring("SCHEDULE ".length()));
  }

  private static String at(Date start, long seconds) {
    // The offset is in seconds and is multiplied in long arithmetic. For example, at(now, 3600)
    // formats the time one hour after now.
    return DateFormatter.format(new Date(start.getTime() + seconds * 1000));
  }

  @Test
  public void dueCommandIsSentAndTheScheduleSurvivesARestart() throws Exception {
    Client c = login();
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE noted"));
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE gone"));
    Date now = now(c);
    String hourly = "NRCP/1.0 DATABASE SET_COMMENT noted scheduled";
    String once = "NRCP/1.0 DATABASE SET_COMMENT noted later";
    // This entry falls due 3 seconds from now with code 1. The listing after it has run shows it
    // at now+3603, that is 3 + 3600, so code 1 moves the entry on by an hour.
    assertEquals(OK, c.send("NRCP/1.0 SCHEDULE SET " + at(now, 3) + " 1 noted " + hourly));
    assertEquals(OK, c.send("NRCP/1.0 SCHEDULE SET " + at(now, 86400) + " 0 noted " + once));
    assertEquals(OK, c.send("NRCP/1.0 SCHEDULE SET " + at(now, 7200) + " 4 noted " + once));
    assertEquals(OK, c.send("NRCP/1.0 SCHEDULE SET " + at(now, 3600) + " 2 gone " + once));
    // The entries were set in the order 3, 86400, 7200, 3600 but GET lists them by time: 3, 3600,
    // 7200, 86400. The index name comes back in double quotes.
    assertEquals(Arrays.asList(OK, "SCHEDULE " + at(now, 3) + " 1 \"noted\" " + hourly,
        "SCHEDULE " + at(now, 3600) + " 2 \"gone\" " + once,
        "SCHEDULE " + at(now, 7200) + " 4 \"noted\" " + once,
        "SCHEDULE " + at(now, 86400) + " 0 \"noted\" " + once),
        c.list("NRCP/1.0 SCHEDULE GET"));
    // one admin at a time: the sender logs in once this connection is closed
    c.close();

    // Polls for up to 90 seconds, one try a second. A login is refused while the sender holds the
    // admin session. The loop breaks once GET_COMMENT returns more than its status line. If no
    // login ever succeeds, comment stays null and the assertion below fails.
    List<String> comment = null;
    for (int i = 0; i < 90; i++) {
      Thread.sleep(1000);
      c = server.connect();
      if (c.send("NRCP/1.0 ADMIN LOGIN nradmin secret").equals(OK)) {
        comment = c.list("NRCP/1.0 DATABASE GET_COMMENT noted");
        if (comment.size() > 1) {
          break;
        }
      }
      // Only reached when the loop goes on. After a break the connection stays open and logged in,
      // and it is used below.
      c.close();
    }
    assertEquals(Arrays.asList(OK, "DATABASE \"scheduled\""), comment);

    // DELETE names an entry by the same time, code, index and command that SET gave it.
    assertEquals(OK, c.send("NRCP/1.0 SCHEDULE DELETE " + at(now, 7200) + " 4 noted " + once));
    String quoted = "NRCP/1.0 DATABASE SET_COMMENT noted \"Two words\"";
    // The scheduled command carries a quoted argument, which the listings below show kept as it
    // was.
    assertEquals(OK, c.send("NRCP/1.0 SCHEDULE SET " + at(now, 90000) + " 0 noted " + quoted));
    // Deleting the index "gone" also drops its entry at now+3600, since that entry is missing from
    // the expected listing.
    assertEquals(OK, c.send("NRCP/1.0 DATABASE DELETE gone"));
    // After running, the code-1 entry sits at now+3603 and the code-0 entry at now+86400 is still
    // there.
    List<String> left = Arrays.asList(OK, "SCHEDULE " + at(now, 3603) + " 1 \"noted\" " + hourly,
        "SCHEDULE " + at(now, 86400) + " 0 \"noted\" " + once,
        "SCHEDULE " + at(now, 90000) + " 0 \"noted\" " + quoted);
    assertEquals(left, c.list("NRCP/1.0 SCHEDULE GET"));
    c.close();

    // The schedule read after the restart must equal the one before it, so entries are kept across
    // a restart.
    server.restart();
    c = login();
    assertEquals(left, c.list("NRCP/1.0 SCHEDULE GET"));
    assertEquals(OK, c.send("NRCP/1.0 SCHEDULE DELETE " + at(now, 90000) + " 0 noted " + quoted));
    // subList(0, 3) is the status line and the two earlier entries, without the quoted one just
    // deleted.
    assertEquals(left.subList(0, 3), c.list("NRCP/1.0 SCHEDULE GET"));
  }

  @Test
  public void pastTimeAndUnknownIndexAreRefused() throws Exception {
    Client c = login();
    assertEquals(OK, c.send("NRCP/1.0 DATABASE CREATE noted"));
    Date now = now(c);
    // A time 60 seconds in the past is refused with status 31.
    assertEquals("NRCP/1.0 31 Specified time has passed", c.send("NRCP/1.0 SCHEDULE SET "
        + at(now, -60) + " 0 noted NRCP/1.0 DATABASE SET_COMMENT noted late"));
    // An index that was never created is refused with status 12.
    assertEquals("NRCP/1.0 12 No such NRindex", c.send("NRCP/1.0 SCHEDULE SET "
        + at(now, 60) + " 0 missing NRCP/1.0 DATABASE SET_COMMENT missing text"));
    // Neither refused SET left an entry, so only the status line is listed.
    assertEquals(Arrays.asList(OK), c.list("NRCP/1.0 SCHEDULE GET"));
  }
}
