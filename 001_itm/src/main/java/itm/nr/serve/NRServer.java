package itm.nr.serve;

import itm.nr.admin.AdminConnection;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the server. It runs in its home folder, the working directory, 
 * where etc/, database/ and HTML/ are found; the settings are read from 
 * etc/Server.cfg. Each admin client gets an AdminConnection of its own.
 */

public class NRServer {

  /**
   * The listener for admin connections.
   */
  private static ServerSocket adminListener;

  /**
   * Starts the server and accepts admin connections until it shuts down.
   *
   * @param args Unused.
   */
  public static void main(String[] args) {
    DatabaseCatalog.fixDatabases();

    try {
      adminListener = new ServerSocket(ServerProperties.getAdminPort(), 50, 
        InetAddress.getByName(ServerProperties.getListenAddress()));
    } catch(IOException e) {
      Log.log("NRServer", e, "Unable to listen for admin connections");
      System.exit(1);
    }

    Log.log("NRServer", "Listening for admin connections on " + 
      ServerProperties.getListenAddress() + ":" + 
      ServerProperties.getAdminPort(), 0);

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
   * Closes the listeners and ends the server.
   */
  public static void shutdown() {
    Log.log("NRServer", "Shutting down", 0);

    try {
      adminListener.close();
    } catch(IOException e) {
    }

    System.exit(0);
  }
}
