package itm.nr.search;

import itm.nr.util.ServerProperties;
import itm.nr.util.DocumentText;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/* A class to write search results as a series of HTML pages.

  1.  The template is copied line by line as HTML. A line that holds only
      one of the tags below, with no prefix or suffix, is replaced.

  2. Template Entry tags:
           <!NR_SIMPLE>     -- cannot have suffix or prefix
                                    -- generates navigation and a simple sequence of <dt>/<dd> entries

          <!NR_EXPANDED>  -- cannot have suffix or prefix
                                     -- generates navigation and a more complex sequence of <dt>/<dd> entries

          <!NR_APPLET_PARAM> -- place for applet parameters

*/

public class HtmlPageWriter
{
    /**
     * A tag matches only when it is the whole line, ignoring case. Surrounding spaces prevent a
     * match.
     */
    private static final String TAG_PARAM
                               = "<!NR_APPLET_PARAM>";
    private static final String TAG_EXPANDED
                               = "<!NR_EXPANDED>";
    private static final String TAG_SIMPLE
                               = "<!NR_SIMPLE>";

  private NrspResponse results;
  private DocumentText options;

  PrintStream out;
  protected CommandParser request;

  private String sourcePath;
  private String linkBase;
  private String pageBase;
  private String outputPrefix;
  private String html;

  private int pageSize;

  // constructor: results, template path and output file prefix.

  public HtmlPageWriter( NrspResponse response, String templatePath, String outName )
    throws IOException
  {
    results = response;
    sourcePath = templatePath;
    outputPrefix = outName;
    pageSize = ServerProperties.getResultsPerPage();
    // A page size below 1 falls back to 3.
    if( pageSize < 1 )
      pageSize = 3;
    pageBase = ServerProperties.getPageBase();

    results.getCount();    // hack to get results parsed
  }

  // write the first page or (justOne false) the pages from the second on.
  // returns true for justOne with several pages and no applet parameters.

  public boolean writePages( boolean justOne )
    throws IOException
  {
    boolean ret = false;
    int total = results.getCount();
    int first = 1;
    int last = 1;
    int pages = 0;
    int count = 0;
    // More than one page exists only when total exceeds pageSize.
    boolean notLast = total <= pageSize ? false : true;
    linkBase = stripDirectory( this.outputPrefix );

    // number of pages

    pages = total / pageSize;
    // This rounds the page count up: 25 results at 10 per page give 3 pages. With no results there
    // are 0 pages and nothing is written.
    if( ( pages * pageSize ) < total )
      ++pages;
    last = pages;

    // otherwise start with the second page.

    if( justOne == false )
    {
      // Same page count as above, but writing starts at page 2. With justOne true, only page 1 is
      // written.
      last = total / pageSize;
      first = 2;
      if( total % pageSize != 0 )
        ++last;
    }
    for( int k = first; k <= last; ++k )
    {
      // count is the 1-based index of the last item on page k, capped at total: page 3 of 25 at 10
      // per page gives 25.
      int base = k * pageSize;
      count = base;
      if( total < base )
        count = total;
      // writePage returns true when the template held the applet-parameter tag. Then writePages
      // returns false.
      if( writePage( k, count, (k == last) ) )
        notLast = false;
      if( justOne )
        break;
    }

    if( justOne && notLast )
      return true;

    return ret;
  }

  // write a single page.

  private boolean writePage( int page, int last, boolean isLast )
    throws IOException
  {
    boolean ret = false;
    String line = "";
    boolean firstPage = page == 1 ? true : false;

    // index of the first item on this page

    int count = ( page - 1 ) * pageSize + 1;

    // Page k goes to prefix + pageName(k - 1): page 1 is "_000.htm", page 2 is "_001.htm". An
    // existing file is overwritten.
    String currentFile =  outputPrefix + pageName( page - 1 );

    PrintStream out
        = new PrintStream
        ( new FileOutputStream( currentFile) );

    // make up the new page; go through template
    DataInputStream in
        = new DataInputStream( new FileInputStream( sourcePath ) );

    int item = 0;
    // The template is reopened and read again for every page. Untagged lines are copied unchanged.
    while( ( line = in.readLine() ) != null )
    {
      ++item;

      if( line.equalsIgnoreCase( TAG_SIMPLE ) )
      {
        // The items shown run from count (first index, e.g. 11 on page 2 at 10 per page) to last,
        // both included.
        html = "<h4>Current page:  " + page + "\n</h4>\n\n";
        out.println( html.toString() );
        writeNavigation( firstPage, isLast, page, out );
        writeSimpleList( count, last, out );
        html = "\n <hr>";
        out.println( html.toString() );
      }

      else if (line.equalsIgnoreCase( TAG_EXPANDED ) )
      {
        html = "<h4>Current page:  " + page + "\n</h4>\n";
        out.println( html.toString() );
        writeNavigation( firstPage, isLast, page, out );
        writeExpandedList( count, last, out );
        html = "\n <hr>";
        out.println( html.toString() );
      }

      else if (line.equalsIgnoreCase( TAG_PARAM ) )
      {
        writeAppletParams( out );
        ret = true;
      }

      else out.println( line );
    }
    in.close();
    out.close();
    return ret;
  }

  // Writes the simple form.

  private void writeSimpleList( int first, int last, PrintStream out )
  {
      ResultEntry entry = null;

      for( int k = first; k <= last; ++k)
      {
          // Entries are indexed from 1.
          entry = results.getEntry( k );
          writeSimpleEntry( entry, out );
      }
  }

  private void writeSimpleEntry( ResultEntry entry, PrintStream out )
  {
      String name = "";

      // When getTitle() is empty, the link text falls back to getUrl(), which is also the link target.
      // Both are escaped.
      html = "<dt><p><a href= \""  + escapeHtml( entry.getUrl() );
      name = entry.getTitle();
      if( name.equals( "" ))
      {
        html += "\">\n<strong>" + escapeHtml( entry.getUrl() );
        html += "</strong></a></dt>";
      }
      else
      {
          html += "\">\n<strong>" + escapeHtml( name );
          html += "</strong></a></dt>";
      }

      html += "\n<dd><font size=-1> Frequency "
          + entry.getFrequency() + " ";

      html += " - size "  + entry.getSize() + " bytes </font></dd>";
      out.println( html.toString() );

      html = "";
      entry.printUserFields( out, true );
      out.println( "</p>\n" );

  }

  // writes the expanded form.

  private void writeExpandedList(int first, int last, PrintStream out )
  {
      ResultEntry entry = null;

      for( int k = first; k <= last; ++k)
      {
          entry = results.getEntry( k );
          writeExpandedEntry( entry, out );
      }
  }

  private void writeExpandedEntry( ResultEntry entry, PrintStream out )
  {
      String name = "";

      name = entry.getTitle();
      // Same heading rule as the simple form, followed by getSummary(), the target repeated as visible
      // text, and the frequency and size.
      html = "<dt><p><a href= \""  + escapeHtml( entry.getUrl() );
      if( name.equals( "" ))
        html += "\">\n<strong>" + escapeHtml( entry.getUrl() );
      else html += "\">\n<strong>" + escapeHtml( name );
      html += "</strong></a></dt>";
      out.println( html.toString() );

      html = "<dd>" + escapeHtml( entry.getSummary() );
      out.println( html.toString() );

      html =  "<dd><font size=-1><a href= \""  + escapeHtml( entry.getUrl() ) + "\">";
      out.println( html.toString() );

      html = escapeHtml( entry.getUrl() ) + "</a>";
      out.println( html.toString() );

      html = "Frequency " + entry.getFrequency() + " ";
      html += " - size "  + entry.getSize() + " bytes </font></dd>";
      out.println( html.toString() );

      html = "";
      entry.printUserFields( out, true );
      out.println( "</p>\n" );
  }

  // applet parameters: one line for each entry, named by its number, with
  // its URL, title and frequency as the value

  private void writeAppletParams( PrintStream out )
  {
      ResultEntry entry = null;

      for( int k = 1; k <= results.getCount(); ++k)
      {
          entry = results.getEntry( k );
          out.println( "<PARAM NAME=\"" + k + "\" VALUE=\"" + escapeHtml( entry.getUrl() ) + " "
              + escapeHtml( entry.getTitle() ) + " " + entry.getFrequency() + "\">" );
      }
  }

  private void writeNavigation
      ( boolean first,
        boolean last,
        int page,
        PrintStream out )
  {
    html = "\n<p>";
    // The first page has no Previous link and the last page has no Next link.
    if( !first )
    {
      // Links use linkBase, the prefix without directories, so they resolve next to the page. For
      // page 3, Previous is "_001.htm" (page 2) and Next is "_003.htm" (page 4).
      html += "<a href= \""  + linkBase
              + pageName( page - 2 )
              + "\" TARGET=_self>\n<font color=red>";
      html += "\n<IMG SRC=\"prev.gif\" ALT=\"" +
                 " Previous page \" " +
                 "ALIGN=\"left\"  BORDER=0>";
      html += "\n</font></a>\n";
    }

    if( !last )
    {
      html += "<a href= \""  + linkBase
                    + pageName( page )
                    + "\" TARGET=_self>\n<font color=red>";
      html += "\n<tab><IMG SRC=" +
                 "\"next.gif\" ALT=\"  Next  page \" " +
                 " ALIGN=\"right\" BORDER=0>";
      html += "\n</font></a>";
    }
    html += "\n<hr>\n";
    out.println( html.toString() );
  }

  // place at start of page

  private void writePrevPointer( int page, PrintStream out )
  {
      // Same target rule as the Previous link above: page - 2 names the file of the preceding
      // page.
      html =  "\n<p><a href= \""  + linkBase
                                           + pageName( page - 2 )
                                           + "\">\n<font color=red>";
      html += "\n<IMG SRC=" +
                 "\"prev.gif\" ALT=\" Previous page \" " +
                 "ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
      html += "\n</font></a> \n";
      out.println( html.toString() );
  }

  // place at end of page.

  private void writeNextPointer( int page, PrintStream out )
  {
      html =  "\n<dt>\n<p><a href= \""  + linkBase
                                           + pageName( page )
                                           + "\">\n<font color=red>";
      System.out.println( " *****  WrtNxtPntr.  Wrote link  to next page("
          + (page + 1) + "): " + this.linkBase + pageName( page ));


      html += "\n  <IMG SRC=" +
                 "\"next.gif\" ALT=\"  Next  page \" " +
                 " ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
      html += "\n</font></a>";
      out.println( html.toString() );
  }

  // encode text for use in HTML content and attribute values
  static String escapeHtml( String text )
  {
    // null gives "". Both quote kinds are encoded, so values can sit inside either single- or
    // double-quoted attributes.
    if( text == null )
      return "";
    StringBuffer buf = new StringBuffer( text.length() );
    for( int k = 0; k < text.length(); ++k )
    {
      char c = text.charAt( k );
      switch( c )
      {
        case '&':  buf.append( "&amp;" ); break;
        case '<':  buf.append( "&lt;" ); break;
        case '>':  buf.append( "&gt;" ); break;
        case '"':  buf.append( "&quot;" ); break;
        case '\'': buf.append( "&#39;" ); break;
        default:   buf.append( c );
      }
    }
    return buf.toString();
  }

  // file name suffix for a page number, zero padded: _001.htm
  private String pageName( int page )
  {
    // Pads to three digits: 7 gives "_007.htm". From 1000 on the name grows: 1234 gives
    // "_1234.htm".
    String pno = new Integer( page ).toString();
    while( pno.length() < 3 )
      pno = "0" + pno;
    pno = "_" + pno + ".htm";
    return pno;
  }

  private static String stripDirectory( String line )
  {
      String ret = "";
      int slashes = 0;
      int count = 0;

      int len = line.length();

      // Separators are counted only up to the first newline.
      for( int k = 0; k < len; ++k )
      {
          char c =line.charAt( k );
          if( c == '/' || c == '\\')
            slashes++;
          if( c == '\n')
            break;
      }

      // A line without '/' or '\' is returned unchanged.
      if( slashes == 0 )
      {
          return line;
      }

      for( int k = 0; k < len; ++k )
      {
          char c;
          // Copying starts after the last counted separator, so "out/res\page" gives "page". The
          // result ends at the first newline and includes it.
          if( slashes == count )
          {
              c = line.charAt( k );
              ret += c;
              if( c == '\n')
                return ret;
          }
          c = line.charAt( k );
          if( c == '/' || c == '\\')
            ++count;
      }
      return ret;
  }

  public void writeEntry( PrintStream out, ResultEntry entry, DocumentText options )
  {
  }
}
