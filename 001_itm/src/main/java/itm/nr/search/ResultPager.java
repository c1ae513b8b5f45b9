package itm.nr.search;

import itm.nr.catalog.FormatTemplateCatalog;
import itm.nr.util.ReplyCodes;
import itm.nr.util.ServerProperties;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

/** Packages search results for output. **/

public class ResultPager implements ReplyCodes
{
  private SearchController out;
  String rootDir;

  // create a new result packager

  public ResultPager( SearchController out, String rootDir )
  {
    this.out = out;
    this.rootDir = rootDir;
  }

  // output one response, write appropriate header

  public void writeResponse
      ( NrspResponse response,
        String format,
        boolean withStatus )
    throws IOException
  {

    // An empty result writes no pages. The header points to the address from ServerProperties.getNoResultsUrl(). The form with
    // the status opens with "0 OK"; the other form opens with the server name.
    if( response.getCount() == 0 )
    {
      if( withStatus )
      {
        out.replyStatus( REPLY_OK );
        out.replyHeader();
        out.replyFrequency( response.getFrequency() );
        out.replyAddress
                   ( 0, ServerProperties.getNoResultsUrl(), 0 );
      }
      else
      {
        out.replyServer( response.getServer() );
        out.replyFrequency( response.getFrequency() );
        out.replyAddress
            ( 0, ServerProperties.getNoResultsUrl(), 0 );
      }
      return;
    }

    // since we are returning pages, write the results.
    // page files are named prefix + "_00n.htm".

    String ext = "" + '/' + Long.toString( System.currentTimeMillis() )
              + "_" + RequestIdGenerator.nextId();
    // ext is "/" + milliseconds + "_" + RequestIdGenerator.nextId(). The same ext builds the file prefix here and
    // the address below, so the link names the file actually written.
    String outputPrefix = ServerProperties.getResultsDirectory() + ext;
    String template = "";

    try
    {
      template = FormatTemplateCatalog.getFormat
                    ( rootDir, format );
      if( template.length() > 0 )
        template = FormatTemplateCatalog.getDirectory() + '/' + template;
    }
    catch( ItemNotFoundException e )
    {
      // Only the message of ItemNotFoundException is kept.
      throw new IOException( e.getMessage() );
    }

    // now dice up into pages

    HtmlPageWriter writer = new HtmlPageWriter
                               ( response, template, outputPrefix );

    // Write the pages

    boolean morePages = false;
    // writePages(true) writes the first page. Any failure is logged and rethrown as an IOException
    // without a message.
    try
    { morePages = writer.writePages( true ); }
    catch( Exception e )
    {
      out.logError( e, "Unable to format first page" );
      throw new IOException();
    }

    // "_000.htm" is the file of page 1, because page k is written as pageName(k - 1).
    String address = ServerProperties.getResultsUrl() + ext + "_000.htm";

    if( withStatus )
    {
        out.replyStatus( REPLY_OK );
        out.replyHeader();
        out.replyFrequency( response.getFrequency() );
        out.replyAddress( 0, address, 0 );
    }
    else
    {
        out.replyServer( response.getServer() );
        out.replyFrequency( response.getFrequency() );
        out.replyAddress( 0, address, 0 );
    }

    // The pager is passed on only when writePages reports several pages and no applet-parameter
    // tag.
    if( !morePages )
      return;

    // hand the pager on for further processing

    new PageWriterThread( writer );
  }
}
