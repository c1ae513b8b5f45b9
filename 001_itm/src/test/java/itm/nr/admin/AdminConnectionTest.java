/*
 * Drives the admin protocol through TestServer clients, where send returns one reply line (null
 * once the server closes the connection) and list returns a whole reply. Each test starts its own
 * server in a fresh home, and the relay test starts a second one; stopServers stops whichever were
 * started. The tests cover login rules, the one-login-at-a-time rule, logout cleanup, HELP, STAT,
 * SERVER_PROP, relaying a request to another server by a host:port prefix, and the idle timeout.
 */
package itm.nr.admin;

import static org.junit.Assert.*;

import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The admin protocol, each job against a server started in a fresh copy of its home.
 */
public class AdminConnectionTest {

  /**
   * With no etc/Password in the home, the first successful login stores its password there, so
   * "secret" becomes the password for later logins.
   */
  private static final String LOGIN = "NRCP/1.0 ADMIN LOGIN nradmin secret";

  private TestServer server;
  private TestServer other;

  @After
  public void stopServers() throws Exception {
    if (server != null) {
      server.stop();
    }
    if (other != null) {
      other.stop();
    }
  }

  @Test
  public void adminSessionFromLoginToShutdown() throws Exception {
    server = new TestServer();
    Client first = server.connect();
    // Before a login, STAT and SHUTDOWN are refused, while PING and GET_VERSION are answered.
    assertEquals("NRCP/1.0 4 Access denied", first.send("NRCP/1.0 STAT GET"));
    assertEquals("NRCP/1.0 4 Access denied", first.send("NRCP/1.0 ADMIN SHUTDOWN"));
    assertEquals("NRCP/1.0 0 OK", first.send("NRCP/1.0 ADMIN PING"));
    assertEquals(Arrays.asList("NRCP/1.0 0 OK", "ADMIN \"NRCP/1.0\""),
        first.list("NRCP/1.0 ADMIN GET_VERSION"));
    // An empty quoted password is refused and writes no password file.
    assertEquals("NRCP/1.0 4 Access denied", first.send("NRCP/1.0 ADMIN LOGIN nradmin \"\""));
    assertFalse(new File(server.home, "etc/Password").exists());

    assertEquals("NRCP/1.0 0 OK", first.send(LOGIN));
    assertEquals("secret",
        Files.readAllLines(new File(server.home, "etc/Password").toPath()).get(0));
    // Only one connection may be logged in: the right password on a second connection gives code
    // 9, while a wrong one still gives 4.
    Client second = server.connect();
    assertEquals("NRCP/1.0 4 Access denied", second.send("NRCP/1.0 ADMIN LOGIN nradmin wrong"));
    assertEquals("NRCP/1.0 9 Already logged in", second.send(LOGIN));

    // PASSWORD takes the user, the old password and the new one; from here on only "other" logs
    // in.
    assertEquals("NRCP/1.0 0 OK", first.send("NRCP/1.0 ADMIN PASSWORD nradmin secret other"));
    assertEquals("NRCP/1.0 0 OK", first.send("NRCP/1.0 FORMAT NEW_CONTENTS simple.html"));
    File temp = new File(server.home, "HTML/" + FormatCommands.TEMP_FILE_NAME);
    assertTrue(temp.exists());
    // LOGOUT closes the connection without a reply and removes the template edit file opened by
    // NEW_CONTENTS.
    assertNull(first.send("NRCP/1.0 ADMIN LOGOUT"));
    assertFalse(temp.exists());

    // The logout released the login, so the second connection can now log in with the new
    // password.
    assertEquals("NRCP/1.0 0 OK", second.send("NRCP/1.0 ADMIN LOGIN nradmin other"));
    assertNull(second.send("NRCP/1.0 ADMIN SHUTDOWN"));
    // SHUTDOWN also closes without a reply, and the server process must end within 10 seconds.
    assertTrue(server.waitForExit(10000));
  }

  @Test
  public void helpGivesTheTargetsTextOrTheDefault() throws Exception {
    server = new TestServer();
    Client c = server.connect();
    assertEquals("NRCP/1.0 0 OK", c.send(LOGIN));
    List<String> admin = c.list("NRCP/1.0 HELP GET ADMIN");
    assertEquals("NRCP/1.0 0 OK", admin.get(0));
    assertTrue(admin.get(1), admin.get(1).startsWith("HELP \"ADMIN LOGIN nradmin <password>"));
    // A target with no help text of its own gets the default text.
    List<String> other = c.list("NRCP/1.0 HELP GET NOTHING");
    assertTrue(other.get(1), other.get(1).startsWith("HELP \"Requests are lines"));
    List<String> schedule = c.list("NRCP/1.0 HELP GET SCHEDULE");
    assertTrue(schedule.get(1), schedule.get(1).startsWith("HELP \"SCHEDULE SET <YYYYMMDDhhmmss>"));
  }

  @Test
  public void statisticsEndWithMemory() throws Exception {
    server = new TestServer();
    Client c = server.connect();
    assertEquals("NRCP/1.0 0 OK", c.send(LOGIN));
    List<String> stat = c.list("NRCP/1.0 STAT GET");
    assertEquals("NRCP/1.0 0 OK", stat.get(0));
    // The last two STAT lines must be the JVM's total and free memory, quoted digits.
    assertTrue(stat.get(stat.size() - 2).matches("STAT \"Total memory\" \"\\d+\""));
    assertTrue(stat.get(stat.size() - 1).matches("STAT \"Free memory\" \"\\d+\""));
  }

  @Test
  public void serverPropertiesAreSetReloadedAndListed() throws Exception {
    // The server starts with PATHS_G set to two paths joined by ';'.
    server = new TestServer("PATHS_G", "/a;/b");
    Client c = server.connect();
    assertEquals("NRCP/1.0 0 OK", c.send(LOGIN));
    assertTrue(c.list("NRCP/1.0 SERVER_PROP GET").contains("SERVER_PROP \"MAX_RESULTS\" \"200\""));
    assertEquals("NRCP/1.0 0 OK", c.send("NRCP/1.0 SERVER_PROP SET MAX_RESULTS 7"));
    assertTrue(c.list("NRCP/1.0 SERVER_PROP GET").contains("SERVER_PROP \"MAX_RESULTS\" \"7\""));
    // Only keys that have a default may be set; any other name gives code 6.
    assertEquals("NRCP/1.0 6 Unknown property", c.send("NRCP/1.0 SERVER_PROP SET NO_SUCH 1"));
    // RELOAD rereads etc/Server.cfg and drops the unsaved 7, so MAX_RESULTS is back to its default
    // of 200.
    assertEquals("NRCP/1.0 0 OK", c.send("NRCP/1.0 SERVER_PROP RELOAD"));
    assertTrue(c.list("NRCP/1.0 SERVER_PROP GET").contains("SERVER_PROP \"MAX_RESULTS\" \"200\""));
    // LIST G splits PATHS_G at ';' and gives one line per path.
    assertEquals(Arrays.asList("NRCP/1.0 0 OK", "SERVER_PROP /a", "SERVER_PROP /b"),
        c.list("NRCP/1.0 SERVER_PROP LIST G"));
  }

  @Test
  public void requestForAnotherServerIsRelayed() throws Exception {
    server = new TestServer();
    Client c = server.connect();
    // Binding port 0 and then closing the socket yields a loopback port that nothing listens on,
    // so a relay there must fail with 41.
    int closed;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closed = s.getLocalPort();
    }
    assertEquals("NRCP/1.0 41 Unable to establish connection to remote server",
        c.send("127.0.0.1:" + closed + " NRCP/1.0 ADMIN PING"));

    other = new TestServer();
    String to = "127.0.0.1:" + other.adminPort + " ";
    // The prefixed login goes to the other server, so only the other home gets a password file.
    assertEquals("NRCP/1.0 0 OK", c.send(to + "NRCP/1.0 ADMIN LOGIN nradmin remote"));
    assertTrue(new File(other.home, "etc/Password").exists());
    assertFalse(new File(server.home, "etc/Password").exists());
    // A relayed STAT is refused while this connection itself is not logged in, even though the
    // login on the other server succeeded; after the local login at the next step it is answered.
    assertEquals("NRCP/1.0 4 Access denied", c.send(to + "NRCP/1.0 STAT GET"));

    assertEquals("NRCP/1.0 0 OK", c.send(LOGIN));
    List<String> stat = c.list(to + "NRCP/1.0 STAT GET");
    assertEquals("NRCP/1.0 0 OK", stat.get(0));
    assertTrue(stat.get(stat.size() - 1).startsWith("STAT \"Free memory\""));
    // a request for another address goes there, not down the relay still open to the other server
    assertEquals("NRCP/1.0 41 Unable to establish connection to remote server",
        c.send("127.0.0.1:" + closed + " NRCP/1.0 ADMIN PING"));
  }

  @Test
  public void idleConnectionIsClosedAndItsLoginReleased() throws Exception {
    // An idle timeout of 1 second closes the connection after the login.
    server = new TestServer("IDLE_TIMEOUT", "1");
    Client c = server.connect();
    assertEquals("NRCP/1.0 0 OK", c.send(LOGIN));
    long start = System.currentTimeMillis();
    // readLine returns null when the server closes the socket; the 5 second bound shows the timer
    // fired near its time.
    assertNull(c.readLine());
    assertTrue(System.currentTimeMillis() - start < 5000);
    // A new connection can log in right away, so the closed connection's login was released.
    assertEquals("NRCP/1.0 0 OK", server.connect().send(LOGIN));
  }
}
