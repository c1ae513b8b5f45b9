package itm.nr.search;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ServerProperties;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

/** Search a single-type index database combination. **/

public class SearchHandler
{
    private int id;
    private String database;
    private String versionedDatabase;
    private String versionText;
    private boolean versioned;
    private IndexSearcher primary;
    private IndexSearcher secondary;
    private CommandParser pending;

    public SearchHandler( int id, String database )
      throws IOException, ItemNotFoundException
    {
      this.id = id;
      this.database = database;

      // if versioned, the secondary uses the database name with the version appended
      // note that the id is the same
      //

      versionText = DatabaseCatalog.getUpdateVersion
                        ( DatabaseCatalog.getActiveName() );
      // Version text below 2 opens only the primary database. Text that is not a number makes
      // parseInt throw NumberFormatException out of the constructor.
      if( Integer.parseInt( versionText ) < 2 )
      {
        versioned = false;
        // single database
      }
      else
      {
        versioned = true;
        // For example, database "idx" with version text "3" gives "idx3".
        versionedDatabase = new StringBuffer( String.valueOf( this.database ) )
                                .append( versionText ).toString();
      }

      // initialize IndexSearchers
      //    primary: the main database

      primary = new IndexSearcher( id, database );
      // secondary stays null when not versioned, so every close of it is null-checked.
      if( versioned )
        secondary = new IndexSearcher( id, versionedDatabase );
    }

    public int getId()
    {
      return id;
    }

    // handle one request; append results to response

    protected void handle( CommandParser request, Response response )
      throws IOException
    {
      String command = request.getCommand();

      // The response must match the command: NrspResponse for FIND and FUZZY, ListResponse for LIST, CountResponse
      // for COUNT. Otherwise the cast throws ClassCastException. Other commands add nothing but
      // still close.
      if( command.equals( "FIND" ) || command.equals( "FUZZY" ) )
      {
        if( request.isVersioned() )
          searchVersioned( request, ( NrspResponse )response );
        else
          searchSingle( request, ( NrspResponse )response );
      }
      else if( command.equals( "LIST" ) )
        primary.list( request, ( ListResponse )response );
      else if( command.equals( "COUNT" ) )
        primary.count( request, ( CountResponse )response );

      // primary is closed after every request, whatever the command.
      primary.close();

      // close secondary in any case

      if( secondary != null )
        secondary.close();
    }

    // search multiple layers

    private void searchVersioned( CommandParser request, NrspResponse response )
      throws IOException
    {
      int base = request.getBase();
      int limit = request.getLimit();
      // A limit below 1 or above the ceiling is replaced by the ceiling.
      if( limit < 1 || limit > ServerProperties.getMaxVersionedResults() )
        limit = ServerProperties.getMaxVersionedResults();

      if( versioned )
      {
        // The secondary layer fills first. Its return value shifts base, and its entries reduce
        // limit. With limit 20 and 8 secondary entries, primary gets at most 12.
        base -= secondary.find( request, base, limit, response );
        limit -= response.getCount();
      }
      // searched even with no room left, so that its hits are counted
      primary.find( request, base, limit, response );
    }

    // search single level for absolute and versions

    private void searchSingle
        ( CommandParser request, NrspResponse response) throws IOException
    {
      // Each layer gets its own response so the two can be merged below.
      NrspResponse secondaryResponse = new NrspResponse( "", "" );
      NrspResponse primaryResponse = new NrspResponse( "", "" );
      secondaryResponse.setRequest( request );
      primaryResponse.setRequest( request );

      int base = request.getBase();
      int limit = request.getLimit();
      if( limit < 1 || limit > ServerProperties.getMaxResults() )
        limit = ServerProperties.getMaxResults();

      if( versioned )
      {
        base -= secondary.find( request, base, limit, secondaryResponse );
        limit -= secondaryResponse.getCount();
      }
      // searched even with no room left, so that its hits are counted
      primary.find( request, base, limit, primaryResponse );

      response.merge( secondaryResponse, primaryResponse );
    }

    protected void cleanUp()
    {
      primary.close();
      if( secondary != null )
        secondary.close();
    }
}
