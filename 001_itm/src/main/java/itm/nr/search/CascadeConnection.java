package itm.nr.search;

import itm.nr.catalog.AlternateServer;
import itm.nr.util.Settings;
import itm.nr.util.IdleTimer;
import itm.nr.util.ConnectionThread;
import itm.nr.util.IdleListener;
import itm.nr.util.Log;

import java.io.IOException;

/** A connection to a remote server for network searches.
    Sends one request line and reads back the response
    for FIND, FUZZY, COUNT or LIST. **/

public class CascadeConnection extends ConnectionThread
    implements IdleListener, NrspConstants
{
  private AlternateServer config;
  private boolean timedOut = false;

  private Response result;
  private String command;
  private CommandParser request;

  // Create a new connection for searching, send the
  // request line and start reading.
  //   - config is the configuration of the search
  //   - command is the line sent to the server
  //   - request is the CommandParser text

  public CascadeConnection
      ( AlternateServer config,
        String command,
        CommandParser request )
    throws IOException
  {
    super( config.name,
           config.port,
           config.connectTimeout,
           Settings.CASCADE_PRIORITY );

    this.config = config;
    setTimeout( 0 );
    this.request = request;
    // run() chooses the reply type from the request's command word, not from the line sent.
    this.command = request.getCommand();
    // The line is sent before the reading thread starts.
    out.println( command );

    setPriority( Settings.CASCADE_PRIORITY );
    start();
  }

  public CascadeConnection
      ( AlternateServer config,
        String command )
    throws IOException
  {
    super( config.name,
           config.port,
           config.connectTimeout,
           Settings.CASCADE_PRIORITY );

    this.config = config;
    setTimeout( 0 );
    // run() chooses the reply type from the command word of the line.
    this.command = new CommandParser( command ).getCommand();
    out.println( command );

    setPriority( Settings.CASCADE_PRIORITY );
    start();
  }

  /**
   * Closes the connection if it is still open when the object is collected.
   */
  public void finalize() { close(); }

  // return the parsed response, or null

  public synchronized Response getResult()
  {
    return result;
  }

  // run method
  //
  // Read the response from the server. If no timeout
  // occurred, stop the watchdog and close the connection.

  public void run()
  {
    // start the watchdog

    IdleTimer watchdog = null;
    // No watchdog is started when the configured timeout is zero or negative.
    if( config.timeout > 0 )
      watchdog = new IdleTimer
      ( this, config.timeout, Settings.TIMER_PRIORITY );

    Response current = null;

    try
    {
      // An unknown command leaves result null. An IOException during parsing also leaves it null,
      // since current is assigned only on success.
      if( command.equals( FIND ) )
        current = new NrspResponse( reader, request );
      else if( command.equals( FUZZY ) )
        current = new FuzzyResult( reader, request );
      else if( command.equals( COUNT ) )
        current = new CountResponse( reader );
      else if( command.equals( LIST ) )
        current = new ListResponse( reader );
    }
    catch( IOException e ) { }
    result = current;

    // After a timeout, onIdleTimeout has already closed the connection, so run() skips the stop and the
    // close.
    if( !timedOut )
    {
      if( watchdog != null )
      {
        watchdog.stop();
        watchdog = null;
      }
      close();
    }
  }

  // timeout method. we already timed out. Close the connection
  // and return nothing. It may still return results.

  public void onIdleTimeout()
  {
    // The flag is set before closing so run() does not repeat the close.
    timedOut = true;
    logEvent( "Timeout", 2 );
    close();
  }

  // close the connection. only do once!

  protected synchronized void close()
  {
    // The null check lets run(), the timeout and finalize() all call this, while the close and its
    // log happen at most once.
    if( out != null )
    {
      super.close();
      logEvent( "Connection closed", 0 );
    }
  }

  private void logEvent(String text, int level)
  {
    String source = "CascadeConnection " + socket.getPort();
    Log.log( source, text, level );
  }
}
