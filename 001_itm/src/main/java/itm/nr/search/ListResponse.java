package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** The result of a LIST query: its items, in order. In a RAW reply each
    prints as a line LIST item, after the status line and the SERVER
    line, and before END. **/

public class ListResponse extends Response
{
  private Vector items = new Vector();

  public ListResponse( String name, String server )
  {
    super( name, server );
  }

  // read a reply up to END: the SERVER line and the items.

  public ListResponse
      ( DataInput input ) throws IOException
  {
    super( input );
    String line = input.readLine();

    while( line != null && !line.equals( "END" ) )
    {
      if( line.startsWith( "SERVER " ) )
        parseServer( line );
      else if( line.startsWith( "LIST " ) )
        items.addElement( line.substring( 5 ) );
      line = input.readLine();
    }
  }

  protected void search( CommandParser request, SearchHandler searcher )
    throws IOException
  {
    if( !request.isValid() )
      return;
    setName( request.getQuery() );

    searcher.handle( request, this );
  }

  public void addItem( String item ) { items.addElement( item ); }

  protected void clear() { items.removeAllElements(); }

  public void print( PrintStream output )
  {
    for( int k = 0; k < items.size(); ++k )
      output.println( "LIST " + items.elementAt( k ) );
  }
}
