/*
 * Tests the demo period on the search port. The first search writes the time of the first check to
 * Demo.dat in the server's home. Rewriting that time to 31 days earlier turns the next connection
 * into an expired reply that needs no request.
 */
package itm.nr.expire;

import static org.junit.Assert.*;

import itm.nr.search.SearchServiceTest;
import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The demo period, through the search port of a started server whose home records the first check
 * in Demo.dat.
 */
public class DemoExpiryTest {

  /**
   * One day in milliseconds, 86,400,000. It is long because 31 * DAY is 2,678,400,000, which is
   * past the int range.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  private TestServer server;

  @After
  public void stopServer() throws Exception {
    server.stop();
  }

  /** Opens a search connection, sends the request if there is one, and reads up to END and the line after it. */
  private List<String> search(String request) throws Exception {
    // Each call opens a new loopback connection, so the expired check below sees a connection made
    // after Demo.dat was rewritten.
    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), server.searchPort)) {
      // A read that waits more than 2 seconds throws instead of hanging the test.
      s.setSoTimeout(2000);
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
      if (request != null) {
        new PrintStream(s.getOutputStream(), true).println(request);
      }
      List<String> lines = new ArrayList<>();
      // Collects lines until END or until the stream ends. END itself is not added.
      for (String l; (l = in.readLine()) != null && !l.equals("END"); ) {
        lines.add(l);
      }
      // With no request sent, one more line is read after END. String.valueOf turns a closed
      // stream's null into the text "null".
      if (request == null) {
        lines.add(String.valueOf(in.readLine()));
      }
      return lines;
    }
  }

  @Test
  public void aSearchIsAnsweredWithinThirtyDaysOfTheFirstCheckOnly() throws Exception {
    server = new TestServer();
    Client admin = server.connect();
    assertEquals("NRCP/1.0 0 OK", admin.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
    SearchServiceTest.activeIndex(server, admin);
    assertEquals("FREQ 2", search("NRSP/1.0 FIND RAW LOCAL QUERY \"fox\"").get(2));
    File record = new File(server.home, "Demo.dat");
    // Demo.dat holds the first check as a millisecond count in text.
    long first = Long.parseLong(Files.readString(record.toPath()).trim());
    // The recorded time must lie within a day of now, so it was written during this run.
    assertTrue(Math.abs(System.currentTimeMillis() - first) < DAY);

    // Moves the first check 31 days back, past the 30-day period.
    Files.writeString(record.toPath(), String.valueOf(first - 31 * DAY));
    List<String> expired = search(null);
    assertEquals("NRSP/1.0 0 OK", expired.get(0));
    assertEquals("ADDRESS 0 /expired.html 0", expired.get(2));
    assertEquals("null", expired.get(3));
  }
}
