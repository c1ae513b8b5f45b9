package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;

/** An object containing the result of a COUNT query.
    Its main use is to provide an Exchangeable interface for combining
    results from different machines. **/

public class CountResponse extends Response
{
  public CountResponse( String name, String server )
  {
    super( name, server );
  }

  public CountResponse
    ( DataInput input ) throws IOException
  {
    super( input );
    String line = "";

    // Skips lines up to the first FREQ or END, taking any SERVER line on the way. End of input
    // returns with frequency unset.
    while( !line.startsWith( "FREQ" )
           && !line.equals( "END" ) )
    {
      line = input.readLine();
      if( line == null )
        return;

      if( line.startsWith( "SERVER" ) )
        parseServer( line );
    }

    // Starts on the line that ended the first loop, so that FREQ line is parsed. A later FREQ line
    // overwrites the earlier value.
    while( true )
    {
      if( line.equals( "END" ) )
        return;
      if( line.startsWith( "FREQ" ) )
        parseFrequency( line );

      line = input.readLine();
      if( line == null )
        return;
    }
  }

  // run a valid request through the search handler,
  // using the query text as the name.

  protected void search( CommandParser request, SearchHandler searcher )
    throws IOException
  {
    // An invalid request leaves this response unchanged.
    if( !request.isValid() )
      return;
    setName( request.getQuery() );

    searcher.handle( request, this );
  }

  protected void clear() { }

  public void print( PrintStream output )
  {
    // The SERVER line is the reply's header. A zero frequency prints nothing.
    if( frequency > 0 )
      output.println( "FREQ " + frequency );
  }
}
