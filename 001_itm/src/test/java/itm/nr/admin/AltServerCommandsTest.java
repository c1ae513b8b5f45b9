/*
 * Exercises the ALT_SERVER admin requests and CASCADE searches that merge results from alternate
 * servers. Each test starts its servers through start, which records them so stopServers stops
 * every one, and logs in through login. Searches go straight to a server's search port through
 * cascadeFind and keep only the FREQ and URL lines. SearchServiceTest.activeIndex gives a server
 * an index that answers the "fox" query.
 */
package itm.nr.admin;

import static org.junit.Assert.*;

import itm.nr.search.SearchServiceTest;
import itm.nr.serve.TestServer;
import itm.nr.serve.TestServer.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The ALT_SERVER requests, and the CASCADE searches that ask the alternate servers.
 */
public class AltServerCommandsTest {

  private static final String OK = "NRCP/1.0 0 OK";

  /**
   * Every server a test starts, so that all are stopped even after a failed assertion.
   */
  private final List<TestServer> servers = new ArrayList<>();

  @After
  public void stopServers() throws Exception {
    for (TestServer s : servers) {
      s.stop();
    }
  }

  private TestServer start() throws Exception {
    TestServer s = new TestServer();
    servers.add(s);
    return s;
  }

  private static Client login(TestServer s) throws Exception {
    Client admin = s.connect();
    assertEquals(OK, admin.send("NRCP/1.0 ADMIN LOGIN nradmin secret"));
    return admin;
  }

  @Test
  public void serversAreKnownUsedListedAndRemovedAndSurviveARestart() throws Exception {
    TestServer a = start();
    Client admin = login(a);
    SearchServiceTest.activeIndex(a, admin);
    // The single line every listing should give after the server below is added; the two trailing
    // numbers appear as SET_CATALOG stored them.
    List<String> one = Arrays.asList(OK, "ALT_SERVER 127.0.0.1 7001 10 10");
    assertEquals(OK, admin.send("NRCP/1.0 ALT_SERVER SET_CATALOG web 127.0.0.1 7001"));
    // SET accepts only a server already in the catalog, so port 7002 gives code 29.
    assertEquals("NRCP/1.0 29 Unknown alternate server",
        admin.send("NRCP/1.0 ALT_SERVER SET web 127.0.0.1 7002"));
    assertEquals(OK, admin.send("NRCP/1.0 ALT_SERVER SET web 127.0.0.1 7001"));

    // Restarting shows that the catalog and the web entry were saved; the restart ends the old
    // session, so a new login follows.
    a.restart();
    admin = login(a);
    for (String get : new String[] {"GET_CATALOG", "GET web", "GET_DERIVED"}) {
      assertEquals(get, one, admin.list("NRCP/1.0 ALT_SERVER " + get));
    }
    // DELETE removes the server from web only; the catalog still lists it until DELETE_CATALOG.
    assertEquals(OK, admin.send("NRCP/1.0 ALT_SERVER DELETE 127.0.0.1 7001"));
    assertEquals(Arrays.asList(OK), admin.list("NRCP/1.0 ALT_SERVER GET web"));
    assertEquals(one, admin.list("NRCP/1.0 ALT_SERVER GET_CATALOG"));
    assertEquals(OK, admin.send("NRCP/1.0 ALT_SERVER DELETE_CATALOG 127.0.0.1 7001"));
    assertEquals(Arrays.asList(OK), admin.list("NRCP/1.0 ALT_SERVER GET_CATALOG"));
  }

  /** The FREQ line and the URL lines of a CASCADE FIND for "fox" on the server, of a page if given. */
  private static List<String> cascadeFind(TestServer s, String page) throws Exception {
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), s.searchPort)) {
      socket.setSoTimeout(10000);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      new PrintStream(socket.getOutputStream(), true)
          .println("NRSP/1.0 FIND RAW CASCADE QUERY \"fox\"" + page);
      List<String> lines = new ArrayList<>();
      // Reads up to the END line or the end of the stream, whichever comes first; the 10 second
      // socket timeout bounds each read.
      for (String l; (l = in.readLine()) != null && !l.equals("END"); ) {
        if (l.startsWith("FREQ ") || l.startsWith("URL ")) {
          lines.add(l.replaceAll("^URL \\d+ \\d+ ", ""));
        }
      }
      return lines;
    }
  }

  @Test
  public void cascadeFindMergesTheAlternateServerAndLeavesOneThatIsSilent() throws Exception {
    TestServer a = start();
    TestServer b = start();
    Client admin = login(a);
    SearchServiceTest.activeIndex(a, admin);
    SearchServiceTest.activeIndex(b, login(b));
    // This socket is never accepted from, so it connects but never answers: the silent alternate
    // server.
    try (ServerSocket silent = new ServerSocket(0, 3, InetAddress.getLoopbackAddress())) {
      for (int port : new int[] {b.searchPort, silent.getLocalPort()}) {
        assertEquals(OK, admin.send("NRCP/1.0 ALT_SERVER SET_CATALOG web 127.0.0.1 " + port));
        assertEquals(OK, admin.send("NRCP/1.0 ALT_SERVER SET web 127.0.0.1 " + port));
      }
      File cat = new File(a.home, "etc/AltServer.cat");
      // Edits the saved catalog directly, changing the silent server's last number from 10 to 1.
      Files.writeString(cat.toPath(), Files.readString(cat.toPath()).replace(
          silent.getLocalPort() + " 10 10", silent.getLocalPort() + " 10 1"));

      String fox = "http://pages/fox.html";
      String dog = "http://pages/dog.html";
      // Both servers hold the same pages, so the merged answer counts 4 and lists each page twice,
      // and the silent server does not stop the reply.
      assertEquals(Arrays.asList("FREQ 4", fox, fox, dog, dog), cascadeFind(a, ""));
      // The page arguments " 1 2" cut the merged list of four to two lines, while FREQ still
      // counts all four.
      assertEquals(Arrays.asList("FREQ 4", fox, dog), cascadeFind(a, " 1 2"));
      assertEquals(OK, admin.send("NRCP/1.0 ALT_SERVER DELETE 127.0.0.1 " + b.searchPort));
      // With b deleted from web, only the local index answers.
      assertEquals(Arrays.asList("FREQ 2", fox, dog), cascadeFind(a, ""));
    }
  }

  @Test
  public void getAllListsTheCollectorsOfTheEnabledCollectorsOnce() throws Exception {
    TestServer a = start();
    TestServer b = start();
    // a's collector list names b (T) and a port 1 entry (F); b's list names a, so the lists form a
    // cycle.
    Files.writeString(new File(a.home, "etc/Collector.lst").toPath(),
        "127.0.0.1 " + b.adminPort + " T\n127.0.0.1 1 F\n");
    Files.writeString(new File(b.home, "etc/Collector.lst").toPath(),
        "127.0.0.1 " + a.adminPort + " T\n");
    try (Client client = a.connect()) {
      // GET_ALL is answered without a login; it gathers entries across both lists, reaching a
      // through b's list.
      List<String> reply = client.list("NRCP/1.0 ALT_SERVER GET_ALL");
      assertEquals(OK, reply.get(0));
      assertEquals(new HashSet<>(Arrays.asList("ALT_SERVER 127.0.0.1 " + a.adminPort + " T",
          "ALT_SERVER 127.0.0.1 " + b.adminPort + " T", "ALT_SERVER 127.0.0.1 1 F")),
          new HashSet<>(reply.subList(1, reply.size())));
      // The set check alone would hide repeats; a size of 4, the status plus three lines, shows
      // that a, reached again through the cycle, is listed once.
      assertEquals(4, reply.size());
    }
  }
}
