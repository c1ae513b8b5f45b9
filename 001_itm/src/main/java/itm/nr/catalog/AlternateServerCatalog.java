package itm.nr.catalog;

import itm.nr.util.ItemNotFoundException;
import itm.nr.util.LineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The alternate servers, kept in two files of the server's home: the known servers, one line
 * <code>host port connectTimeout timeout</code> each, and the ones the indexes use, one line
 * <code>index host port</code> each. The files are read at every call.
 */
public class AlternateServerCatalog {

  private static final String CATALOG_FILE = "etc/AltServer.cat";
  private static final String USE_FILE = "etc/AltServer.lst";

  /**
   * The seconds a newly known server gets for the connection and for the reply.
   */
  private static final int DEFAULT_TIMEOUT = 10;

  /**
   * Returns the known servers.
   */
  public static synchronized Vector listAlternateServers () throws IOException {
    Vector servers = new Vector();
    Vector lines = readLines(CATALOG_FILE);
    for (int i = 0; i < lines.size(); i++) {
      Vector words = (Vector)lines.elementAt(i);
      AlternateServer server = new AlternateServer();
      server.name = (String)words.elementAt(0);
      server.port = Integer.parseInt((String)words.elementAt(1));
      server.connectTimeout = Integer.parseInt((String)words.elementAt(2));
      server.timeout = Integer.parseInt((String)words.elementAt(3));
      servers.addElement(server);
    }
    return servers;
  }

  /**
   * Returns the known servers that the given index uses.
   */
  public static synchronized Vector listAlternateServers (String index)
    throws ItemNotFoundException, IOException {
    if (DatabaseCatalog.getPath(index) == null) {
      throw new ItemNotFoundException();
    }

    Vector known = listAlternateServers();
    Vector servers = new Vector();
    Vector lines = readLines(USE_FILE);
    for (int i = 0; i < lines.size(); i++) {
      Vector words = (Vector)lines.elementAt(i);
      if (!words.elementAt(0).equals(index)) {
        continue;
      }
      AlternateServer server = find(known, (String)words.elementAt(1),
        Integer.parseInt((String)words.elementAt(2)));
      if (server != null) {
        servers.addElement(server);
      }
    }
    return servers;
  }

  /**
   * Adds a server to the known ones (catalog true; the index is not used), or to those the index
   * uses (catalog false).
   */
  public static synchronized void setAlternateServer (String index, String server, int port,
    boolean catalog) throws ItemNotFoundException, IOException {
    if (catalog) {
      if (find(listAlternateServers(), server, port) == null) {
        append(CATALOG_FILE, server + " " + port + " " + DEFAULT_TIMEOUT + " " + DEFAULT_TIMEOUT);
      }
      return;
    }

    if (find(listAlternateServers(index), server, port) == null) {
      append(USE_FILE, "\"" + index + "\" " + server + " " + port);
    }
  }

  /**
   * Removes a server from the known ones (catalog true), or from the indexes that use it
   * (catalog false).
   */
  public static synchronized void deleteAlternateServer (AlternateServer server, boolean catalog)
    throws IOException {
    String path = catalog ? CATALOG_FILE : USE_FILE;
    int host = catalog ? 0 : 1;
    Vector lines = readLines(path);
    PrintStream out = new PrintStream(new FileOutputStream(path));
    for (int i = 0; i < lines.size(); i++) {
      Vector words = (Vector)lines.elementAt(i);
      if (words.elementAt(host).equals(server.name)
        && Integer.parseInt((String)words.elementAt(host + 1)) == server.port) {
        continue;
      }
      // the index name of a use line is quoted, as setAlternateServer writes it
      for (int w = 0; w < words.size(); w++) {
        String word = (String)words.elementAt(w);
        out.print(w == 0 ? (catalog ? word : "\"" + word + "\"") : " " + word);
      }
      out.println();
    }
    out.close();
  }

  /**
   * Is the server one of the known ones.
   */
  public static synchronized boolean isKnownServer (String server, int port) {
    try {
      return find(listAlternateServers(), server, port) != null;
    }
    catch (IOException e) {
      return false;
    }
  }

  private static AlternateServer find (Vector servers, String name, int port) {
    for (int i = 0; i < servers.size(); i++) {
      AlternateServer server = (AlternateServer)servers.elementAt(i);
      if (server.name.equals(name) && server.port == port) {
        return server;
      }
    }
    return null;
  }

  /**
   * The words of each line of a file; none if there is no file.
   */
  private static Vector readLines (String path) throws IOException {
    Vector lines = new Vector();
    if (!new File(path).exists()) {
      return lines;
    }
    BufferedReader in = new BufferedReader(new FileReader(path));
    try {
      for (String line; (line = in.readLine()) != null; ) {
        Vector words = LineParser.split(line);
        if (words != null) {
          lines.addElement(words);
        }
      }
    }
    finally {
      in.close();
    }
    return lines;
  }

  private static void append (String path, String line) throws IOException {
    PrintStream out = new PrintStream(new FileOutputStream(path, true));
    out.println(line);
    out.close();
  }
}
