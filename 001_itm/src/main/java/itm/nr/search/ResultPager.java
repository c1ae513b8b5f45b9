package itm.nr.search;

import itm.nr.catalog.$285;
import itm.nr.util.$209;
import itm.nr.util.$270;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

/** Packages search results for output. **/

public class ResultPager implements $209
{
  private $102 out;
  String rootDir;

  // create a new result packager

  public ResultPager( $102 out, String rootDir )
  {
    this.out = out;
    this.rootDir = rootDir;
  }

  // output one response, write appropriate header

  public void writeResponse
      ( $131 response,
        String outputDir,
        boolean isNR0 )
    throws IOException
  {

    // An empty result writes no pages. The header points to the address from $270.$981(). The NR0
    // form opens with "0 OK"; the other form opens with the server name.
    if( response.$404() == 0 )
    {
      if( isNR0 )
      {
        out.$268( "0 OK" );
        out.$267();
        out.$272( response.getFrequency() );
        out.$276
                   ( 0, $270.$981(), 0 );
      }
      else
      {
        out.$265( response.getServer() );
        out.$272( response.getFrequency() );
        out.$276
            ( 0, $270.$981(), 0 );
      }
      return;
    }

    // since we are returning pages, write the results.
    // page files are named prefix + "_00n.htm".

    String ext = "" + '/' + Long.toString( System.currentTimeMillis() )
              + "_" + $155.$532();
    // ext is "/" + milliseconds + "_" + $155.$532(). The same ext builds the file prefix here and
    // the address below, so the link names the file actually written.
    String outputPrefix = $270.$1012() + ext;
    String htmType = "";

    try
    {
      htmType = $285.$1051
                    ( rootDir, outputDir );
      if( htmType.length() > 0 )
        htmType = $285.$1053() + '/' + htmType;
    }
    catch( ItemNotFoundException e )
    {
      // Only the message of ItemNotFoundException is kept.
      throw new IOException( e.getMessage() );
    }

    // now dice up into pages

    HtmlPageWriter pager = new HtmlPageWriter
                               ( response, htmType, outputPrefix );

    // Write the pages

    boolean included = false;
    // writePages(true) writes every page. Any failure is logged and rethrown as an IOException
    // without a message.
    try
    { included = pager.writePages( true ); }
    catch( Exception e )
    {
      out.$264( e, "Unable to format first page" );
      throw new IOException();
    }

    // "_000.htm" is the file of page 1, because page k is written as pageName(k - 1).
    String address = $270.$970() + ext + "_000.htm";

    if( isNR0 )
    {
        out.$268( "0 OK" );
        out.$267();
        out.$272( response.getFrequency() );
        out.$276( 0, address, 0 );
    }
    else
    {
        out.$265( response.getServer() );
        out.$272( response.getFrequency() );
        out.$276( 0, address, 0 );
    }

    // The pager is passed on only when writePages reports several pages and no applet-parameter
    // tag.
    if( !included )
      return;

    // hand the pager on for further processing

    new $47( pager );
  }
}
