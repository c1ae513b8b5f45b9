package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

/** The result of a FIND or FUZZY query: its entries, in order. In a RAW
    reply it prints as
    <pre>
    FREQ frequency
    URL frequency size url       then for each entry these lines
    TITLE title
    SUMMARY summary
    FIELD name value             and one for each user field
    </pre>
    after the status line and the SERVER line, and before END. **/

public class NrspResponse extends Response
{
  private Vector entries = new Vector();
  private CommandParser request;

  public NrspResponse( String name, String server )
  {
    super( name, server );
  }

  // read a reply up to END: the SERVER line, the FREQ line and the
  // entries; other lines are skipped.

  public NrspResponse
      ( DataInput input ) throws IOException
  {
    super( input );
    ResultEntry entry = null;
    String line = input.readLine();

    while( line != null && !line.equals( "END" ) )
    {
      if( line.startsWith( "SERVER " ) )
        parseServer( line );
      else if( line.startsWith( "FREQ " ) )
        parseFrequency( line );
      else if( line.startsWith( "URL " ) )
      {
        // the TITLE and SUMMARY lines follow
        StringTokenizer fields = new StringTokenizer( line );
        fields.nextToken();
        int frequency = Integer.parseInt( fields.nextToken() );
        int size = Integer.parseInt( fields.nextToken() );
        String url = fields.nextToken( "" ).trim();
        String title = rest( input.readLine() );
        entry = new ResultEntry( url, title, rest( input.readLine() ),
                                 size, frequency );
        entries.addElement( entry );
      }
      else if( entry != null && line.startsWith( "FIELD " ) )
      {
        StringTokenizer fields = new StringTokenizer( line );
        fields.nextToken();
        entry.addUserField( fields.nextToken(), rest( rest( line ) ) );
      }
      line = input.readLine();
    }
  }

  // the text after the keyword of a line

  private static String rest( String line )
  {
    int space = line.indexOf( ' ' );
    return space < 0 ? "" : line.substring( space + 1 );
  }

  public NrspResponse
      ( DataInput input, CommandParser request )
    throws IOException
  {
    this( input );
    setRequest( request );
  }

  public void setRequest( CommandParser request )
  {
    this.request = request;
  }

  public int getCount()
  {
    return entries.size();
  }

  // entries are numbered from 1

  public ResultEntry getEntry( int k )
  {
    return ( ResultEntry )entries.elementAt( k - 1 );
  }

  public void addEntry( ResultEntry entry )
  {
    entries.addElement( entry );
  }

  // append the entries of another result, and count its frequency

  public void takeEntries( NrspResponse other )
  {
    for( int k = 1; k <= other.getCount(); ++k )
      entries.addElement( other.getEntry( k ) );
    addFrequency( other.getFrequency() );
  }

  // merge the two layers of a versioned database, each in descending
  // frequency: an entry of the secondary (the update) replaces the
  // primary's entry of the same URL, and the frequency counts it once.

  public void merge( NrspResponse secondary, NrspResponse primary )
  {
    int s = 1;
    int p = 1;
    int dropped = 0;

    while( s <= secondary.getCount() || p <= primary.getCount() )
    {
      if( p <= primary.getCount()
          && secondary.hasUrl( primary.getEntry( p ).getUrl() ) )
      {
        ++p;
        ++dropped;
      }
      else if( p <= primary.getCount()
               && ( s > secondary.getCount()
                    || primary.getEntry( p ).getFrequency()
                         > secondary.getEntry( s ).getFrequency() ) )
        entries.addElement( primary.getEntry( p++ ) );
      else
        entries.addElement( secondary.getEntry( s++ ) );
    }
    addFrequency( secondary.getFrequency() + primary.getFrequency() - dropped );
  }

  // keep the entries from base (0 the first) up to limit, in descending
  // frequency as a local page orders them; equal ones keep their order

  public void keepPage( int base, int limit )
  {
    Collections.sort( entries, new Comparator()
      {
        public int compare( Object a, Object b )
        {
          return ( ( ResultEntry )b ).getFrequency() - ( ( ResultEntry )a ).getFrequency();
        }
      } );
    entries.subList( 0, Math.min( base, getCount() ) ).clear();
    entries.setSize( Math.min( limit, getCount() ) );
  }

  private boolean hasUrl( String url )
  {
    for( int k = 1; k <= getCount(); ++k )
      if( getEntry( k ).getUrl().equals( url ) )
        return true;
    return false;
  }

  // run a valid request through the search handler,
  // using the query text as the name.

  protected void search( CommandParser request, SearchHandler searcher )
    throws IOException
  {
    if( !request.isValid() )
      return;
    setName( request.getQuery() );
    setRequest( request );

    searcher.handle( request, this );
  }

  protected void clear()
  {
    entries.removeAllElements();
    frequency = 0;
  }

  public void print( PrintStream output )
  {
    output.println( "FREQ " + frequency );
    for( int k = 1; k <= getCount(); ++k )
    {
      ResultEntry entry = getEntry( k );
      output.println( "URL " + entry.getFrequency() + " " + entry.getSize()
                      + " " + entry.getUrl() );
      output.println( "TITLE " + entry.getTitle() );
      output.println( "SUMMARY " + entry.getSummary() );
      entry.printUserFields( output, false );
    }
  }
}
