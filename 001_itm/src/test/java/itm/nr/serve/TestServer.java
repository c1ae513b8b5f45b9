package itm.nr.serve;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A server for a test: a copy of the server's home (001_itm/server) in a temporary folder, with free
 * ports on 127.0.0.1 in its etc/Server.cfg, run by NRServer in a JVM of its own.
 */
public class TestServer {

  /** The server's home folder. */
  public final File home;

  /** The admin port. */
  public final int adminPort;

  /** The search port. */
  public final int searchPort;

  private Process process;

  /**
   * Starts a server on a fresh copy of its home.
   * @param settings server properties that replace those of the copied etc/Server.cfg
   */
  public TestServer(String... settings) throws Exception {
    home = Files.createTempDirectory("nrserver").toFile();
    File module = new File(System.getProperty("basedir", "."));
    Path from = new File(module, "server").toPath();
    try (Stream<Path> files = Files.walk(from)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        Path to = home.toPath().resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) {
          Files.createDirectories(to);
        }
        else {
          Files.copy(p, to);
        }
      }
    }

    adminPort = freePort();
    File cfg = new File(home, "etc/Server.cfg");
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(cfg)) {
      p.load(in);
    }
    p.setProperty("LISTEN_ADDRESS", "127.0.0.1");
    p.setProperty("ADMIN_PORT", String.valueOf(adminPort));
    p.setProperty("SEARCH_PORT", String.valueOf(freePort()));
    for (int i = 0; i + 1 < settings.length; i += 2) {
      p.setProperty(settings[i], settings[i + 1]);
    }
    try (FileOutputStream out = new FileOutputStream(cfg)) {
      p.store(out, null);
    }
    searchPort = Integer.parseInt(p.getProperty("SEARCH_PORT"));

    launch();
  }

  /** Ends the server and starts a new one on the same home and ports. */
  public void restart() throws Exception {
    process.destroyForcibly();
    process.waitFor(10, TimeUnit.SECONDS);
    launch();
  }

  private void launch() throws Exception {
    File module = new File(System.getProperty("basedir", "."));
    ProcessBuilder pb = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", new File(module, "target/classes").getAbsolutePath(), "itm.nr.serve.NRServer");
    pb.directory(home);
    pb.redirectErrorStream(true);
    pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(home, "server.log")));
    process = pb.start();

    for (int i = 0; ; i++) {
      try {
        new Socket(InetAddress.getLoopbackAddress(), adminPort).close();
        return;
      }
      catch (IOException e) {
        if (i == 100 || !process.isAlive()) {
          stop();
          throw new IOException("server did not start", e);
        }
        Thread.sleep(100);
      }
    }
  }

  /** Opens an admin connection. */
  public Client connect() throws IOException {
    return new Client(adminPort);
  }

  /** Waits for the server to end by itself. */
  public boolean waitForExit(long millis) throws InterruptedException {
    return process.waitFor(millis, TimeUnit.MILLISECONDS);
  }

  /** Ends the server and removes its home. */
  public void stop() throws IOException {
    process.destroyForcibly();
    try {
      process.waitFor(10, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {}
    try (Stream<Path> files = Files.walk(home.toPath())) {
      files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
  }

  private static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }

  /** An admin client: one request per line, replies read line by line. */
  public static class Client implements AutoCloseable {

    private final Socket socket;
    private final BufferedReader in;
    private final PrintStream out;

    Client(int port) throws IOException {
      socket = new Socket(InetAddress.getLoopbackAddress(), port);
      socket.setSoTimeout(10000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new PrintStream(socket.getOutputStream(), true);
    }

    /** Sends a request line and returns the first reply line. */
    public String send(String line) throws IOException {
      out.println(line);
      return in.readLine();
    }

    /** Sends a request line and returns its reply lines up to END, which is left out. */
    public List<String> list(String line) throws IOException {
      out.println(line);
      List<String> lines = new ArrayList<>();
      for (String l; (l = in.readLine()) != null && !l.equals("END"); ) {
        lines.add(l);
      }
      return lines;
    }

    /** Reads the next line; null once the server closed the connection. */
    public String readLine() throws IOException {
      return in.readLine();
    }

    public void close() throws IOException {
      socket.close();
    }
  }
}
