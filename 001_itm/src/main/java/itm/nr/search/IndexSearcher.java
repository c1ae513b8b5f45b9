package itm.nr.search;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

/** One index layer of a SearchHandler: the search over the index files
    of one NRindex. Not written yet: it waits for the inverter, and until
    then every search through it fails. **/

public class IndexSearcher
{
  private int id;
  private String path;

  public IndexSearcher( int id, String path )
    throws IOException, ItemNotFoundException
  {
    this.id = id;
    this.path = path;
  }

  public void list( CommandParser request, ListResponse response )
    throws IOException
  {
    throw new IOException( "no index reader yet" );
  }

  // returns the hits of this layer

  public int find( CommandParser request, int base, int limit, NrspResponse response )
    throws IOException
  {
    throw new IOException( "no index reader yet" );
  }

  public void count( CommandParser request, CountResponse response )
    throws IOException
  {
    throw new IOException( "no index reader yet" );
  }

  // nothing is open yet

  public void close() { }
}
