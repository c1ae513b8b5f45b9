package itm.nr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Arrays;
import org.junit.Test;

/**
 * Runs in the tests' home folder (surefire's working directory).
 */
public class UtilTest {

  @Test
  public void splitsQuotedWords() {
    assertEquals(Arrays.asList("20260105070309", "1", "", "a b", "c"),
                 LineParser.split(" 20260105070309 1 \"\" \"a b\"\tc "));
    assertNull(LineParser.split("  "));
  }

  @Test
  public void readsSetsAndSavesServerProperties() throws Exception {
    new File("etc").mkdir();
    ServerProperties.setProperty("MAX_RESULTS", "7");
    ServerProperties.save();
    ServerProperties.setProperty("MAX_RESULTS", "many");
    assertEquals(200, ServerProperties.getMaxResults());
    ServerProperties.reload();
    assertTrue(ServerProperties.isLoaded());
    assertEquals(7, ServerProperties.getMaxResults());

    new File("etc/Server.cfg").delete();
    ServerProperties.setProperty("MAX_RESULTS", "200");
    ServerProperties.reload();
    assertFalse(ServerProperties.isLoaded());
    try {
      ServerProperties.setProperty("NO_SUCH_KEY", "1");
      fail();
    }
    catch (ItemNotFoundException e) {}
  }

  @Test
  public void configFileLoadReplacesWhatItHeld() throws Exception {
    FileWriter w = new FileWriter("second.cfg");
    w.write("b=2\n");
    w.close();
    ConfigFile file = new ConfigFile();
    file.put("a", "1");
    file.load("second.cfg");
    assertEquals("{b=2}", file.toString());
  }

  @Test
  public void numbersAndSavesFields() throws Exception {
    new File("Fields.lst").delete();
    FieldTable fields = new FieldTable("Fields.lst");
    assertEquals(2, fields.fieldCode("title"));
    assertEquals(3, fields.fieldCode("author"));
    assertEquals(2, fields.fieldCode("title"));
    fields.save();
    assertEquals(3, new FieldTable("Fields.lst").fieldCode("author"));
  }

  @Test
  public void connectionsAndTimers() throws Exception {
    ServerSocket server = new ServerSocket(0);
    ConnectionThread client = new ConnectionThread("localhost", server.getLocalPort(), 5,
                                                   Settings.CASCADE_PRIORITY);
    ConnectionThread served = new ConnectionThread(server.accept());
    server.close();
    client.out.println("PING");
    assertEquals("PING", served.reader.readLine());
    served.close();
    assertNull(served.out);
    assertNull(client.reader.readLine());
    client.close();

    final boolean[] fired = new boolean[2];
    new IdleTimer(new IdleListener() {
      public void onIdleTimeout() { fired[0] = true; }
    }, 0, Settings.TIMER_PRIORITY);
    new IdleTimer(new IdleListener() {
      public void onIdleTimeout() { fired[1] = true; }
    }, 1, Settings.TIMER_PRIORITY).stop();
    Thread.sleep(1500);
    assertTrue(fired[0]);
    assertFalse(fired[1]);
  }
}
