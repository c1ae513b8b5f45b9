package itm.nr.serve;

import itm.nr.admin.AdminConnection;
import itm.nr.admin.MessageSender;
import itm.nr.admin.Scheduler;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.search.ClientConnection;
import itm.nr.search.SearchState;
import itm.nr.search.SearcherAllocator;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

/**
 * Starts the server. It runs in its home folder, the working directory, 
 * where etc/, database/ and HTML/ are found; the settings are read from 
 * etc/Server.cfg. Each admin client gets an AdminConnection of its own, 
 * each search client a ClientConnection served by the allocator of the 
 * active index.
 */

public class NRServer implements Observer, Runnable {

  /**
   * The file the schedule is kept in.
   */
  private static final String SCHEDULE_FILE = "etc/Schedule.lst";

  /**
   * The listener for admin connections.
   */
  private static ServerSocket adminListener;

  /**
   * The listener for search connections.
   */
  private static ServerSocket searchListener;

  /**
   * The allocator of the active index, as SearchState last notified it; 
   * null until an index is activated.
   */
  private static SearcherAllocator allocator;

  /**
   * Starts the server, activates the active index and accepts admin 
   * connections until it shuts down; search connections are accepted by a 
   * thread of their own.
   *
   * @param args Unused.
   */
  public static void main(String[] args) {
    DatabaseCatalog.fixDatabases();
    // Result pages and the searcher's temporary files are written there.
    new java.io.File(ServerProperties.getResultsDirectory()).mkdirs();

    searchListener = listen(ServerProperties.getSearchPort(), "search");
    adminListener = listen(ServerProperties.getAdminPort(), "admin");

    NRServer server = new NRServer();
    SearchState.getInstance().addObserver(server);

    try {
      SearchState.getInstance().activate(DatabaseCatalog.getActiveName());
    } catch(IOException e) {
      Log.log("NRServer", e, "Unable to activate the active database");
    } catch(ItemNotFoundException e) {
      Log.log("NRServer", e, "Unable to activate the active database");
    }

    new Thread(server).start();

    try {
      Scheduler.load(SCHEDULE_FILE);
    } catch(IOException e) {
      Log.log("NRServer", e, "Unable to load the schedule");
    }

    // Due commands are sent to this server's own admin port.
    new MessageSender(ServerProperties.getListenAddress(), 
      ServerProperties.getAdminPort(), Thread.NORM_PRIORITY);

    Log.log("NRServer", "Listening for admin connections on " + 
      ServerProperties.getListenAddress() + ":" + 
      ServerProperties.getAdminPort(), 0);
    Log.log("NRServer", "Listening for search connections on " + 
      ServerProperties.getListenAddress() + ":" + 
      ServerProperties.getSearchPort(), 0);

    for(;;) {
      Socket socket;

      try {
        socket = adminListener.accept();
      } catch(IOException e) {
        break;
      }

      try {
        new AdminConnection(socket);
      } catch(IOException e) {
        Log.log("NRServer", e, "Unable to serve admin connection");
      }
    }
  }

  /**
   * Listens on a port of the listen address; the server ends if it cannot.
   *
   * @param port The port.
   * @param kind The kind of connection, for the log.
   * @return The listener.
   */
  private static ServerSocket listen(int port, String kind) {
    try {
      return new ServerSocket(port, 50, 
        InetAddress.getByName(ServerProperties.getListenAddress()));
    } catch(IOException e) {
      Log.log("NRServer", e, "Unable to listen for " + kind + " connections");
      System.exit(1);
      return null;
    }
  }

  /**
   * Accepts search connections until the listener is closed.
   */
  public void run() {
    for(;;) {
      Socket socket;

      try {
        socket = searchListener.accept();
      } catch(IOException e) {
        break;
      }

      try {
        new ClientConnection(socket, allocator, SearchState.isActive());
      } catch(IOException e) {
        Log.log("NRServer", e, "Unable to serve search connection");
      }
    }
  }

  /**
   * Keeps the allocator that SearchState hands on at each activation.
   */
  public void update(Observable o, Object arg) {
    allocator = (SearcherAllocator) arg;
  }

  /**
   * Closes the listeners and ends the server.
   */
  public static void shutdown() {
    Log.log("NRServer", "Shutting down", 0);

    try {
      adminListener.close();
    } catch(IOException e) {
    }

    try {
      searchListener.close();
    } catch(IOException e) {
    }

    System.exit(0);
  }
}
