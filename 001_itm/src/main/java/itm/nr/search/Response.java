package itm.nr.search;

import itm.nr.util.Exchangeable;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

/** An object containing the result of a searchable query.
    Its main use is to provide an Exchangeable interface for combining
    results from different machines. **/

public abstract class Response implements Exchangeable
{
  /**
   * name and server start as empty strings, not null.
   */
  protected String name = "";
  protected String server = "";
  protected int frequency;
  /**
   * Set only by parseFrequency. It separates a parsed zero from a frequency never given.
   */
  protected boolean hasFrequency = false;

  public Response() { };

  public Response( String name, String server )
  {
    this.name = name;
    this.server = server;
  }

  /**
   * Reads nothing. Each subclass reads its own lines from input.
   */
  public Response
      ( DataInput input ) throws IOException
  { }

  public void setName( String data )
  {
    name = data;
  }

  public void setFrequency( int frequency )
  {
    this.frequency = frequency;
  }

  public void addFrequency( int frequency )
  {
    // Sums counts from several servers. int arithmetic wraps on overflow.
    this.frequency += frequency;
  }

  public int getFrequency(){ return frequency; }
  public String getName() { return name; }
  public String getServer() { return server; };

  protected abstract void clear();

  protected abstract void print( PrintStream output );
  protected abstract void search( CommandParser request, SearchHandler searcher ) throws IOException;

  // parse the server name from a SERVER line

  protected void parseServer( String info  )
  {
    StringTokenizer input = new StringTokenizer( info );
    // Skips the keyword: "SERVER alpha" gives "alpha". A line without a second token throws
    // NoSuchElementException.
    input.nextToken();
    server = input.nextToken();
  }

  // parse the frequency from a FREQ line

  protected void parseFrequency( String info )
  {
    StringTokenizer input = new StringTokenizer( info );
    input.nextToken();
    // "FREQ 42" gives 42. Non-numeric text throws NumberFormatException, so hasFrequency is not
    // set.
    frequency = Integer.parseInt( input.nextToken() );
    hasFrequency = true;
  }

}
