package itm.nr.search;

import itm.nr.catalog.$253;
import itm.nr.util.$270;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

/** Search a single-type index database combination. **/

public class SearchHandler
{
    private int port;
    private String database;
    private String versionedDatabase;
    private String versionText;
    private boolean versioned;
    private $219 primary;
    private $219 secondary;
    private $237 pending;

    public SearchHandler( int port, String database )
      throws IOException, ItemNotFoundException
    {
      this.port = port;
      this.database = database;

      // if versioned, the secondary uses the database name with the version appended
      // note that the port number is the same
      //

      versionText = $253.$938
                        ( $253.$949() );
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

      // initialize $219s
      //    primary: the main database

      primary = new $219( port, database );
      // secondary stays null when not versioned, so every close of it is null-checked.
      if( versioned )
        secondary = new $219( port, versionedDatabase );
    }

    public int getPort()
    {
      return port;
    }

    // handle one request; append results to response

    protected void handle( $237 request, Response response )
      throws IOException
    {
      String command = request.$834();

      // The response must match the command: $131 for FIND and FUZZY, $132 for LIST, CountResponse
      // for COUNT. Otherwise the cast throws ClassCastException. Other commands add nothing but
      // still close.
      if( command.equals( "FIND" ) || command.equals( "FUZZY" ) )
      {
        if( request.$832() )
          searchVersioned( request, ( $131 )response );
        else
          searchSingle( request, ( $131 )response );
      }
      else if( command.equals( "LIST" ) )
        primary.$777( request, ( $132 )response );
      else if( command.equals( "COUNT" ) )
        primary.$790( request, ( CountResponse )response );

      // primary is closed after every request, whatever the command.
      primary.$787();

      // close secondary in any case

      if( secondary != null )
        secondary.$787();
    }

    // search multiple layers

    private void searchVersioned( $237 request, $131 response )
      throws IOException
    {
      int base = request.$838();
      int limit = request.$851();
      // A limit below 1 or above the ceiling is replaced by the ceiling.
      if( limit < 1 || limit > $270.$994() )
        limit = $270.$994();

      if( versioned )
      {
        // The secondary layer fills first. Its return value shifts base, and its entries reduce
        // limit. With limit 20 and 8 secondary entries, primary gets at most 12.
        base -= secondary.$785( request, base, limit, response );
        limit -= response.$404();
      }
      if( limit > 0 )
        primary.$785( request, base, limit, response );
    }

    // search single level for absolute and versions

    private void searchSingle
        ( $237 request, $131 response) throws IOException
    {
      // Each layer gets its own response so the two can be merged below.
      $131 secondaryResponse = new $131( "", "" );
      $131 primaryResponse = new $131( "", "" );
      secondaryResponse.$410( request );
      primaryResponse.$410( request );

      int base = request.$838();
      int limit = request.$851();
      if( limit < 1 || limit > $270.$1014() )
        limit = $270.$1014();

      if( versioned )
      {
        base -= secondary.$785( request, base, limit, secondaryResponse );
        limit -= secondaryResponse.$404();
      }
      if( limit > 0 )
        primary.$785( request, base, limit, primaryResponse );

      // handle empty results

      if( primaryResponse.$404() == 0 || secondaryResponse.$404() == 0 )
      {
        if( primaryResponse.$404() != 0 )
          response.$403( primaryResponse );
        else if( secondaryResponse.$404() != 0 )
          response.$403( secondaryResponse );
        return;
      }

      response.$415( secondaryResponse, primaryResponse );
    }

    protected void cleanUp()
    {
      primary.$787();
      if( secondary != null )
        secondary.$787();
    }
}
