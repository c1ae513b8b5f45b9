package itm.nr.expire;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each check runs in a JVM of its own whose working directory is a temporary home.
 */
public class DemoExpiryTest {

  private static final long DAY = 24L * 60 * 60 * 1000;

  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  public static void main(String[] args) {
    System.out.print(DemoExpiry.hasExpired() + " " + ExpiryCheck.isExpired());
  }

  private String check() throws Exception {
    File module = new File(System.getProperty("basedir", "."));
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", new File(module, "target/classes").getAbsolutePath() + File.pathSeparator
            + new File(module, "target/test-classes").getAbsolutePath(),
        DemoExpiryTest.class.getName()).directory(home.getRoot()).start();
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }

  @Test
  public void servesOnlyWithinThePeriodFromTheFirstStart() throws Exception {
    assertEquals("false false", check());
    File record = new File(home.getRoot(), "Demo.dat");
    long first = Long.parseLong(new String(Files.readAllBytes(record.toPath())).trim());
    assertTrue(Math.abs(System.currentTimeMillis() - first) < DAY);
    assertEquals("false false", check());

    Files.write(record.toPath(), String.valueOf(first - 31 * DAY).getBytes());
    assertEquals("true false", check());

    Files.write(record.toPath(), String.valueOf(System.currentTimeMillis() + DAY).getBytes());
    assertEquals("false true", check());
  }
}
