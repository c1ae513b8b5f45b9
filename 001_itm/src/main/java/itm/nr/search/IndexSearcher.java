package itm.nr.search;

import itm.nr.invert.IndexFileReader;
import itm.nr.util.CommonUtils;
import itm.nr.util.ItemNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** One index layer of a SearchHandler: the search over one set of index
    files (path.acc, .ct, .idx and .mv, as itm.nr.invert.IndexFileWriter
    describes them). A query is terms joined by and, or and not (and not),
    grouped with parentheses; two terms in a row are joined by and. A term
    is a word, field=word for a field, or word* for every word it starts;
    FUZZY also matches words one or two edits away. The document sets of
    the terms are combined through IndexMerger; a document's frequency is
    the count of its terms, and the documents the mask (.mv) holds are
    left out. **/

public class IndexSearcher
{
  private static final int AND = 1;
  private static final int OR = 2;
  private static final int AND_NOT = 3;

  private int id;
  private String path;
  private IndexFileReader index;

  // the request's query tokens, the next one to read and its command
  private Vector tokens;
  private int next;
  private boolean fuzzy;

  // temporary result files of the request, removed by close
  private Vector temps = new Vector();

  public IndexSearcher( int id, String path )
    throws IOException, ItemNotFoundException
  {
    this.id = id;
    this.path = path;
    index = new IndexFileReader( path );
  }

  // LIST: the terms the query's words match, each as [field=]term and its
  // number of documents.

  public void list( CommandParser request, ListResponse response )
    throws IOException
  {
    fuzzy = request.getCommand().equals( NrspConstants.FUZZY );
    StringTokenizer st = new StringTokenizer( request.getQuery() );
    while( st.hasMoreTokens() )
    {
      Vector words = match( st.nextToken() );
      for( int k = 0; k < words.size(); ++k )
      {
        Vector terms = ( Vector )words.elementAt( k );
        for( int m = 0; m < terms.size(); ++m )
        {
          int t = ( ( Integer )terms.elementAt( m ) ).intValue();
          String field = index.termFields[t] > 1 ? index.fields[index.termFields[t] - 2] + "=" : "";
          response.addItem( field + index.terms[t] + " " + index.documents[t] );
        }
      }
    }
  }

  // FIND and FUZZY: adds the entries from base (0 the first; below 0 as
  // 0) up to limit, in descending frequency, and counts the hits; returns
  // the hits of this layer

  public int find( CommandParser request, int base, int limit, NrspResponse response )
    throws IOException
  {
    Vector hits = search( request );
    Collections.sort( hits, new Comparator()
      {
        public int compare( Object a, Object b )
        {
          int x[] = ( int[] )a;
          int y[] = ( int[] )b;
          return x[1] != y[1] ? y[1] - x[1] : x[0] - y[0];
        }
      } );

    int first = Math.max( base, 0 );
    for( int k = first; k < hits.size() && k < first + limit; ++k )
    {
      int hit[] = ( int[] )hits.elementAt( k );
      int d = hit[0];
      ResultEntry entry = new ResultEntry( index.urls[d], oneLine( index.titles[d] ),
          oneLine( index.summaries[d] ), index.sizes[d], hit[1] );
      for( Enumeration e = index.userFields[d].keys(); e.hasMoreElements(); )
      {
        String name = ( String )e.nextElement();
        entry.addUserField( name, oneLine( ( String )index.userFields[d].get( name ) ) );
      }
      response.addEntry( entry );
    }
    response.addFrequency( hits.size() );
    return hits.size();
  }

  // a RAW reply prints each text on one line

  private static String oneLine( String text )
  {
    return text.replace( '\r', ' ' ).replace( '\n', ' ' );
  }

  public void count( CommandParser request, CountResponse response )
    throws IOException
  {
    response.addFrequency( search( request ).size() );
  }

  // removes the temporary files of the request

  public void close()
  {
    for( int k = 0; k < temps.size(); ++k )
      new File( ( String )temps.elementAt( k ) ).delete();
    temps.removeAllElements();
  }

  // the documents of the query, int[] { document, frequency }, without
  // those of the mask

  private Vector search( CommandParser request )
    throws IOException
  {
    fuzzy = request.getCommand().equals( NrspConstants.FUZZY );
    tokens = new Vector();
    next = 0;
    StringTokenizer st = new StringTokenizer( request.getQuery(), " \t()", true );
    while( st.hasMoreTokens() )
    {
      String token = st.nextToken();
      if( token.trim().length() > 0 )
        tokens.addElement( token );
    }

    Object set[] = parseOr();
    if( set == null || next < tokens.size() )
      throw new IOException( "Query syntax error: " + request.getQuery() );

    RandomAccessFile f = new RandomAccessFile( path + ".mv", "r" );
    try
    {
      if( f.readByte() != 0 )
        set = merge( set, new Object[] { path + ".mv", Integer.valueOf( 0 ) }, AND_NOT );
    }
    finally
    {
      f.close();
    }

    Vector hits = new Vector();
    f = new RandomAccessFile( ( String )set[0], "r" );
    try
    {
      f.seek( ( ( Integer )set[1] ).intValue() );
      IndexFileReader.readSet( f, hits );
    }
    finally
    {
      f.close();
    }
    return hits;
  }

  // or := and { or and }. A set is { file, Integer offset }; null stands
  // for a syntax error.

  private Object[] parseOr()
    throws IOException
  {
    Object set[] = parseAnd();
    while( set != null && isToken( "or" ) )
    {
      ++next;
      set = merge( set, parseAnd(), OR );
    }
    return set;
  }

  // and := unit { [and] [not] unit }

  private Object[] parseAnd()
    throws IOException
  {
    Object set[] = parseUnit();
    while( set != null && next < tokens.size()
           && !isToken( "or" ) && !isToken( ")" ) )
    {
      if( isToken( "and" ) )
        ++next;
      int op = AND;
      if( isToken( "not" ) )
      {
        ++next;
        op = AND_NOT;
      }
      set = merge( set, parseUnit(), op );
    }
    return set;
  }

  // unit := ( or ) | term. The words of a term are all wanted, each in
  // any of the index's terms it matches.

  private Object[] parseUnit()
    throws IOException
  {
    if( next >= tokens.size() || isToken( ")" ) || isToken( "or" )
        || isToken( "and" ) || isToken( "not" ) )
      return null;

    if( isToken( "(" ) )
    {
      ++next;
      Object set[] = parseOr();
      if( !isToken( ")" ) )
        return null;
      ++next;
      return set;
    }

    Vector words = match( ( String )tokens.elementAt( next++ ) );
    Object set[] = null;
    for( int k = 0; k < words.size(); ++k )
    {
      Vector terms = ( Vector )words.elementAt( k );
      Object union[] = { path + ".idx", Integer.valueOf( 0 ) };
      for( int m = 0; m < terms.size(); ++m )
      {
        int t = ( ( Integer )terms.elementAt( m ) ).intValue();
        Object term[] = { path + ".idx", Integer.valueOf( index.offsets[t] ) };
        union = ( m == 0 ) ? term : merge( union, term, OR );
      }
      set = ( k == 0 ) ? union : merge( set, union, AND );
    }
    return set;
  }

  private boolean isToken( String word )
  {
    return next < tokens.size()
           && ( ( String )tokens.elementAt( next ) ).equalsIgnoreCase( word );
  }

  // the terms of the index that a query term, [field=]text, matches: for
  // each word of the text, a Vector of Integer term numbers. A word
  // followed by * matches the terms it starts, * alone every term of the
  // field; in a FUZZY search a word also matches the terms one edit away
  // (two for a word of more than five letters).

  private Vector match( String term )
  {
    int code = 1;
    int eq = term.indexOf( '=' );
    if( eq >= 0 )
    {
      code = -1;
      for( int k = 0; k < index.fields.length; ++k )
        if( index.fields[k].equalsIgnoreCase( term.substring( 0, eq ) ) )
          code = k + 2;
      term = term.substring( eq + 1 );
    }

    Vector words = new Vector();
    for( int i = 0, start = -1; i <= term.length(); ++i )
    {
      if( i < term.length() && Character.isLetterOrDigit( term.charAt( i ) ) )
      {
        if( start < 0 )
          start = i;
        continue;
      }
      if( start < 0 && !term.equals( "*" ) )
        continue;

      String word = ( start < 0 ) ? "" : term.substring( start, i ).toLowerCase();
      boolean prefix = i < term.length() && term.charAt( i ) == '*';
      Vector terms = new Vector();
      for( int t = 0; t < index.terms.length; ++t )
        if( index.termFields[t] == code
            && ( prefix ? index.terms[t].startsWith( word )
                 : fuzzy ? distance( index.terms[t], word ) <= ( word.length() > 5 ? 2 : 1 )
                 : index.terms[t].equals( word ) ) )
          terms.addElement( Integer.valueOf( t ) );
      words.addElement( terms );
      start = -1;
      if( prefix )
        ++i;
    }
    return words;
  }

  // the fewest insertions, deletions and changes of a letter that turn
  // one word into the other

  private static int distance( String a, String b )
  {
    int d[] = new int[b.length() + 1];
    for( int j = 0; j <= b.length(); ++j )
      d[j] = j;
    for( int i = 1; i <= a.length(); ++i )
    {
      int diagonal = d[0];
      d[0] = i;
      for( int j = 1; j <= b.length(); ++j )
      {
        int above = d[j];
        d[j] = Math.min( Math.min( d[j] + 1, d[j - 1] + 1 ),
                         diagonal + ( a.charAt( i - 1 ) == b.charAt( j - 1 ) ? 0 : 1 ) );
        diagonal = above;
      }
    }
    return d[b.length()];
  }

  // combines two sets through IndexMerger; the empty set is the byte 0 at
  // offset 0 of the .idx file

  private Object[] merge( Object left[], Object right[], int op )
    throws IOException
  {
    if( right == null )
      return null;

    String scratch = CommonUtils.newTempPath();
    IndexMerger m = new IndexMerger( ( String )left[0], ( ( Integer )left[1] ).intValue(),
                                     ( String )right[0], ( ( Integer )right[1] ).intValue(),
                                     scratch );
    String result = null;
    try
    {
      boolean found;
      if( op == AND )
        found = m.mergeLevel( 1 );
      else if( op == OR )
        found = m.mergeUnion();
      else
        found = m.mergeNegation();
      if( found )
        result = m.exportOutput();
    }
    catch( SearchException e )
    {
      throw new IOException( "Unable to combine the sets: " + e );
    }
    finally
    {
      m.close();
      new File( scratch ).delete();
    }

    if( result == null )
      return new Object[] { path + ".idx", Integer.valueOf( 0 ) };
    temps.addElement( result );
    return new Object[] { result, Integer.valueOf( 0 ) };
  }
}
