package itm.nr.search;

import itm.nr.expire.$202;
import itm.nr.util.$221;
import itm.nr.util.$270;
import itm.nr.util.$329;

import java.io.IOException;
import java.net.Socket;

/** A connection handler class to handle individual clients.
    This class reads the request, performs the search, and
    returns the searchable if the connection is still valid. **/

public class ClientConnection extends $329
    implements ErrorReplies, $16
{
  // state constants
  // this state is used by the shutdown handler.

  private static final int STATE_CLOSED  =  0;
  /**
   * run() sets these, and shutdown() waits only while the state is STATE_BUSY.
   */
  private static final int STATE_WAITING =  1;
  private static final int STATE_BUSY =  2;

  // reference to parent

  private int state = STATE_CLOSED;
  private $188 server;

  // to do the search and handle the output

  private $15 handler;
  private boolean
      shutdownRequested = false;

  // the pending user request

  private $237 request;
  private $329 peer;

  // construct a new client connection.

  public ClientConnection
      ( Socket socket,
        $188 server,
        boolean isOpen )
    throws IOException
  {
    super( socket );
    this.server = server;
    // The handler is created before the checks so that refusal replies can use it.
    handler
        = new $15( $1639,
                                     this.server,
                                     $1638 );

    // refuse service once the demo version has expired
    //
    if( $202.$684()
        || itm.nr.expire.$119.$379() )
    {
      // Replies "0 OK" with the address from $270.$982(), then closes. The thread is never
      // started.
      handler.$259
              ( "Demo version has already expired. ",
                2 );

      handler.$268( "0 OK" );
      handler.$267();
      handler.$276( 0, $270.$982(), 0 );
      handler.$275();
      $1202();
      return;  // normal exit
    }

    // no server or service closed: report unavailable.

    if( server == null || !isOpen )
    {
      // No server or a closed service gets SERVICE_UNAVAILABLE and a close, without registering or
      // starting the thread.
      handler.$268( SERVICE_UNAVAILABLE );
      handler.$267();
      handler.$275();
      $1202();

      return;
    }

    $228.$819( this );
    ConnectionRegistry.register( this.handler );

    setPriority
        ( $221.$1157 );
    start();
  }

  // shutdown the process

  public void finalize() { $1202(); }

  // run method.
  // - keep handling requests until connection is closed.

  public void run()
  {
    String request = "";
    while( true )
    {
      // While blocked on readLine the state is WAITING, so shutdown() does not wait for the
      // socket.
      state = STATE_WAITING;
      Thread.yield();

      try
        { request = $1637.readLine(); }
      catch( IOException e )
        { break; }

      // End of stream, an empty line or the literal text "null" ends the connection.
      if( request == null
          || request.length() == 0
          || request.equals( "null" ) )
        break;

      else handler.$259( request, 2 );

      // The flag is checked after a line arrives, so that line is logged but not served.
      if( shutdownRequested )
      {
        handler.$259( "Shutting down", 2 );
        break;
      }
      this.request = new $237( request );

      if( !this.request.$843() )
      {
        // A syntax error answers and keeps the connection open for the next line.
        handler.$268( "1 Syntax Error" );
        handler.$267();
        handler.$275();
        continue;
      }

      // we don't support LIST or COUNT

      if(    this.request.$834().equals( "LIST" )
          || this.request.$834().equals( "COUNT" ) )
      {
        handler.$268( "2 Not supported" );
        handler.$267();
        handler.$275();
        continue;
      }

      state = STATE_BUSY;
      // The connection ends after this request if the handler returns false, or $837() is
      // "CONVERTED_LOCAL", or $228.$817() exceeds $270.$973().
      if( !handler.$273( this.request )
          || this.request.$837()
                 .equals( "CONVERTED_LOCAL")
          || $228.$817()
                     > $270.$973() )
        break;
    }

    state = STATE_CLOSED;

    $1202();
  }

  // shutdown the process immediately (don't wait for socket).

  public void shutdown()
  {
    shutdownRequested = true;
    handler.$259( "Shutdown request", 2 );

    // Spins only while a search runs on a live thread, then closes even if run() is blocked
    // reading.
    while( state == STATE_BUSY && isAlive() )
      Thread.yield();

    handler.$259( "Shutdown request: call cleanUp",
                                     2 );
    $1202();
  }

  // Close the connection.
  // - log completion message (if any)
  // - unregister from the load statistics
  // - close the socket, input, and output streams

  protected void $1202()
  {
    if( $1638 != null )
    {
      super.$1202();
      handler.$259( "Connection closed", 0 );
    }
    // Everything from here down runs on every call, even when the socket was already closed.
    handler.$260();

    $228.$818( this );
    ConnectionRegistry.unregister( handler );
  }
}
