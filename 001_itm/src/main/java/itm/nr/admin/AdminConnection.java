package itm.nr.admin;

import itm.nr.util.ConnectionThread;
import itm.nr.util.IdleListener;
import itm.nr.util.IdleTimer;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;
import itm.nr.util.Settings;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Handles a connection from an admin client.
 */

public class AdminConnection extends ConnectionThread
  implements IdleListener {

  /**
   * The admin command name.
   */
  private static final String ADMIN_COMMAND = "ADMIN";

  /**
   * A mapping from commands to the command group that will handle the 
   * command.
   */
  private Hashtable commands;

  /**
   * Module used to detect server inactivity.
   */
  private IdleTimer idleTimer;

  /**
   * Has the connection timeed out because there was no user activity.
   */
  private boolean timedOut;

  /**
   * Connection used to act as a proxy for this connection.
   */
  private ProxyRelay proxy;

  /**
   * The host and port that the proxy connection goes to.
   */
  private String proxyHost;
  private int proxyPort;

  /**
   * The port handler from AdminSessions.
   */
  private int port;

  /**
   * Constructor.
   *
   * @param socket The socket to handle the connection on.
   */
  public AdminConnection(Socket socket) throws IOException {
    super(socket);
    commands = new Hashtable();
    proxy = null;
    timedOut = false;
    idleTimer = null;
    port = -1;
    port = socket.getPort();

    commands.put(ADMIN_COMMAND, new AdminCommandSet(out, socket.getPort()));
    commands.put("ALT_SERVER", new AltServerCommands(out));
    commands.put("DATABASE", new AdminCommandProcessor(out));
    commands.put("FILE", new MapCommand(out));
    commands.put("FORMAT", new FormatCommands(out));
    commands.put("FIELDS", new FieldsCommand(out));
    commands.put("HELP", new HelpCommandSet(out));
    commands.put("INVERT", new InversionAdmin(out));
    commands.put("SEARCH", new EnableCommandSet(out));
    commands.put("SERVER_PROP", 
      new ServerPropertyCommands(out));
    commands.put("SCHEDULE", new ScheduleCommands(out));
    commands.put("STAT", new StatCommands(out));
    commands.put("STOP_TERM", new StopTermCommands(out));
    commands.put("URL", new IndexAdmin(out));
    commands.put("USERFIELDS", 
      new EntryStore(out));

    setPriority(Settings.CONNECTION_PRIORITY);
    start();
  }

  /**
   * Accept and handle commands from the client.
   */
  public void run() {

    String inputLine;
    Request request;
    CommandGroup commandGroup;
    String target;
    String command;

    for(;;) {
      Thread.yield();

      if(ServerProperties.getIdleTimeout() > 0)
        idleTimer = new IdleTimer(this, 
          ServerProperties.getIdleTimeout(), Settings.TIMER_PRIORITY);

      try {
        inputLine = reader.readLine();
      } catch(IOException e) {
        break;
      }

      if(inputLine == null || inputLine.length() == 0 || 
        inputLine.equals("null"))
        break;

      if(idleTimer != null) {
        idleTimer.stop();
        idleTimer = null;
      }

      log(inputLine, 2);
      request = new Request(inputLine);

      if(!request.isValid()) {
        
        out.println(Request.getId() + " " + ErrorCodes.SYNTAX_ERROR);
        continue;
      }

      target = request.getTarget();
      command = request.getCommand();

      if(target.equals(ADMIN_COMMAND) && command.equals("LOGOUT")) {
        log(inputLine, 0);
        break;
      }

      commandGroup = (CommandGroup)commands.get(target);

      if(commandGroup == null) {

        out.println(Request.getId() + " " + ErrorCodes.NOT_SUPPORTED);
        continue;
      }

      if(commandGroup.shouldLog(request))
        log(inputLine, 0);

      if(commandGroup.requiresAccess(request) && 
        !AdminSessions.isActive(socket.getPort())) {

        out.println(Request.getId() + " " + ErrorCodes.ACCESS_DENIED);
        log("Denying access", 0);
      }
      else if(request.getProxyHost().length() > 0) {
        log("Act as proxy for " + request.getProxyHost() + ":" + 
          request.getProxyPort(), 2);

        try {
          relay(request.getProxyHost(), request.getProxyPort(), 
            request.getProxyRequest());
        } catch(IOException e) {

          out.println(Request.getId() + " " + 
            ErrorCodes.REMOTE_CONNECT_FAILED);

          logError(e, "Unable to relay request");
        }
      }
      else {

        if(idleTimer != null) {
          idleTimer.stop();
          idleTimer = null;
        }

        commandGroup.handle(request);
      }
    }

    if(idleTimer != null) {
      idleTimer.stop();
      idleTimer = null;
    }

    close();
  }

  /**
   * Handler for when the timer times out.
   */
  public void onIdleTimeout() {
    timedOut = true;
    log("No activity for too long", 0);
    close();
  }

  /**
   * Closes the connection and releases any associated resources.
   */
  protected synchronized void close() {

    if(proxy != null) {

      if(proxy.isAlive()) {
        log("Stopping proxy connection", 2);
        proxy.close();
        proxy.stop();
      }

      proxy = null;
    }

    if(AdminSessions.isActive(socket.getPort())) {
      log("Rolling back", 2);
      StopTermCommands.rollback();
      IndexAdmin.discardList();
      FormatCommands.discardTemp();
      MapCommand.closeMapWriter();
      MapCommand.closeExtWriter();
      MapCommand.clearBackups();
      AdminSessions.deactivate(socket.getPort());
    }

    AdminSessions.release(port);
    super.close();
    log("Connection closed", 0);
  }

  /**
   * Relay a request to another server.
   *
   * @param host The host.
   * @param port The port number.
   * @param request The request to send.
   * @exception IOException If an I/O error occurs.
   */
  private void relay(String host, int port, String request) 
    throws IOException {
    
    if(proxy != null && (!host.equals(proxyHost) || port != proxyPort)) {
      proxy.close();
      proxy = null;
    }

    if(proxy == null)
      proxy = new ProxyRelay(host, port, out);
    else if(!proxy.isAlive())
      proxy = new ProxyRelay(host, port, out);

    proxyHost = host;
    proxyPort = port;
    proxy.send(request);
  }

  /**
   * Write information to the log.
   *
   * @param text The information to write.
   * @param level The log level.
   */
  private void log(String text, int level) {
    Log.log("AdminConnection " + socket.getPort(), text, level);
  }

  /**
   * Write an exception to the log.
   *
   * @param e The exception to write.
   * @param heading An optional heading.
   */
  private void logError(Exception e, String heading) {
    Log.log("AdminConnection " + socket.getPort(), e, heading);
  }
}
