package itm.nr.search;

import itm.nr.expire.DemoExpiry;
import itm.nr.util.Settings;
import itm.nr.util.ServerProperties;
import itm.nr.util.ConnectionThread;

import java.io.IOException;
import java.net.Socket;

/** A connection handler class to handle individual clients.
    This class reads the request, performs the search, and
    returns the searchable if the connection is still valid. **/

public class ClientConnection extends ConnectionThread
    implements ErrorReplies, NrspConstants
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

  private volatile int state = STATE_CLOSED;
  private SearcherAllocator server;

  // to do the search and handle the output

  private SearchConnection handler;
  private volatile boolean
      shutdownRequested = false;

  // the pending user request

  private CommandParser request;
  private ConnectionThread peer;

  // construct a new client connection.

  public ClientConnection
      ( Socket socket,
        SearcherAllocator server,
        boolean isOpen )
    throws IOException
  {
    super( socket );
    this.server = server;
    // The handler is created before the checks so that refusal replies can use it.
    handler
        = new SearchConnection( socket,
                                     this.server,
                                     out );

    // refuse service once the demo version has expired
    //
    if( DemoExpiry.hasExpired()
        || itm.nr.expire.ExpiryCheck.isExpired() )
    {
      // Replies "0 OK" with the address from ServerProperties.getExpiredUrl(), then closes. The thread is never
      // started.
      handler.log
              ( "Demo version has already expired. ",
                2 );

      handler.replyStatus( "0 OK" );
      handler.replyHeader();
      handler.replyAddress( 0, ServerProperties.getExpiredUrl(), 0 );
      handler.replyEnd();
      close();
      return;  // normal exit
    }

    // no server or service closed: report unavailable.

    if( server == null || !isOpen )
    {
      // No server or a closed service gets SERVICE_UNAVAILABLE and a close, without registering or
      // starting the thread.
      handler.replyStatus( SERVICE_UNAVAILABLE );
      handler.replyHeader();
      handler.replyEnd();
      close();

      return;
    }

    ConnectionCounter.add( this );
    ConnectionRegistry.register( this.handler );

    setPriority
        ( Settings.CONNECTION_PRIORITY );
    start();
  }

  // shutdown the process

  public void finalize() { close(); }

  // run method.
  // - keep handling requests until connection is closed.

  public void run()
  {
    String line = "";
    while( true )
    {
      // While blocked on readLine the state is WAITING, so shutdown() does not wait for the
      // socket.
      state = STATE_WAITING;
      Thread.yield();

      try
        { line = reader.readLine(); }
      catch( IOException e )
        { break; }

      // End of stream, an empty line or the literal text "null" ends the connection.
      if( line == null
          || line.length() == 0
          || line.equals( "null" ) )
        break;

      else handler.log( line, 2 );

      // The flag is checked after a line arrives, so that line is logged but not served.
      if( shutdownRequested )
      {
        handler.log( "Shutting down", 2 );
        break;
      }
      this.request = new CommandParser( line );

      if( !this.request.isValid() )
      {
        // A syntax error answers and keeps the connection open for the next line.
        handler.replyStatus( REPLY_SYNTAX_ERROR );
        handler.replyHeader();
        handler.replyEnd();
        continue;
      }

      // we don't support LIST or COUNT

      if(    this.request.getCommand().equals( LIST )
          || this.request.getCommand().equals( COUNT ) )
      {
        handler.replyStatus( REPLY_NOT_SUPPORTED );
        handler.replyHeader();
        handler.replyEnd();
        continue;
      }

      state = STATE_BUSY;
      // The connection ends after this request if the handler returns false, or getMode() is
      // "CONVERTED_LOCAL", or ConnectionCounter.count() exceeds ServerProperties.getMaxConnections().
      if( !handler.handleRequest( this.request )
          || this.request.getMode()
                 .equals( CONVERTED_LOCAL )
          || ConnectionCounter.count()
                     > ServerProperties.getMaxConnections() )
        break;
    }

    state = STATE_CLOSED;

    close();
  }

  // shutdown the process immediately (don't wait for socket).

  public void shutdown()
  {
    shutdownRequested = true;
    handler.log( "Shutdown request", 2 );

    // Spins only while a search runs on a live thread, then closes even if run() is blocked
    // reading.
    while( state == STATE_BUSY && isAlive() )
      Thread.yield();

    handler.log( "Shutdown request: call cleanUp",
                                     2 );
    close();
  }

  // Close the connection.
  // - log completion message (if any)
  // - unregister from the load statistics
  // - close the socket, input, and output streams

  protected void close()
  {
    if( out != null )
    {
      super.close();
      handler.log( "Connection closed", 0 );
    }
    // Everything from here down runs on every call, even when the socket was already closed.
    handler.release();

    ConnectionCounter.remove( this );
    ConnectionRegistry.unregister( handler );
  }
}
