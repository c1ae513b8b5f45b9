package itm.nr.search;

import itm.nr.catalog.$275;
import itm.nr.util.$221;
import itm.nr.util.$328;
import itm.nr.util.$329;
import itm.nr.util.$44;
import itm.nr.util.Log;

import java.io.IOException;

/** A connection to a remote server for network searches.
    Sends one request line and reads back the response
    for FIND, FUZZY, COUNT or LIST. **/

public class CascadeConnection extends $329
    implements $44, $16
{
  private $275 config;
  private boolean timedOut = false;

  private Response result;
  private String command;
  private $237 request;

  // Create a new connection for searching, send the
  // request line and start reading.
  //   - config is the configuration of the search
  //   - command is the line sent to the server
  //   - request is the $237 text

  public CascadeConnection
      ( $275 config,
        String command,
        $237 request )
    throws IOException
  {
    super( config.$1443,
           config.$1444,
           config.$1446,
           $221.$1160 );

    this.config = config;
    $1201( 0 );
    this.request = request;
    // run() chooses the reply type from the request's command word, not from the line sent.
    this.command = request.$834();
    // The line is sent before the reading thread starts.
    $1638.println( command );

    setPriority( $221.$1160 );
    start();
  }

  public CascadeConnection
      ( $275 config,
        String command )
    throws IOException
  {
    super( config.$1443,
           config.$1444,
           config.$1446,
           $221.$1160 );

    this.config = config;
    $1201( 0 );
    // This form keeps neither a request nor the command field.
    $1638.println( command );

    setPriority( $221.$1160 );
    start();
  }

  /**
   * Closes the connection if it is still open when the object is collected.
   */
  public void finalize() { $1202(); }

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

    $328 watchdog = null;
    // No watchdog is started when the configured timeout is zero or negative.
    if( config.$1447 > 0 )
      watchdog = new $328
      ( this, config.$1447, $221.$1151 );

    Response current = null;

    try
    {
      // An unknown command leaves result null. An IOException during parsing also leaves it null,
      // since current is assigned only on success.
      if( command.equals( "FIND" ) )
        current = new $131( $1637, request );
      else if( command.equals( "FUZZY" ) )
        current = new FuzzyResult( $1637, request );
      else if( command.equals( "COUNT" ) )
        current = new CountResponse( $1637 );
      else if( command.equals( "LIST" ) )
        current = new $132( $1637 );
    }
    catch( IOException e ) { }
    result = current;

    // After a timeout, $110 has already closed the connection, so run() skips the stop and the
    // close.
    if( !timedOut )
    {
      if( watchdog != null )
      {
        watchdog.stop();
        watchdog = null;
      }
      $1202();
    }
  }

  // timeout method. we already timed out. Close the connection
  // and return nothing. It may still return results.

  public void $110()
  {
    // The flag is set before closing so run() does not repeat the close.
    timedOut = true;
    logEvent( "Timeout", 2 );
    $1202();
  }

  // close the connection. only do once!

  protected synchronized void $1202()
  {
    // The null check lets run(), the timeout and finalize() all call this, while the close and its
    // log happen at most once.
    if( $1638 != null )
    {
      super.$1202();
      logEvent( "Connection closed", 0 );
    }
  }

  private void logEvent(String item, int msgType)
  {
    String source = "CascadeConnection " + $1639.getPort();
    Log.log( source, item, msgType );
  }
}
