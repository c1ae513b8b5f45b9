package itm.nr.search;

import java.io.PrintStream;
import java.util.Vector;

/** One entry of a search result: a document found, with its frequency
    and the user fields of its index. **/

public class ResultEntry
{
  private String url;
  private String title;
  private String summary;
  private int size;
  private int frequency;

  // names and values of the user fields, one after the other
  private Vector userFields = new Vector();

  // title is "" if the document has none

  public ResultEntry( String url, String title, String summary,
                      int size, int frequency )
  {
    this.url = url;
    this.title = title;
    this.summary = summary;
    this.size = size;
    this.frequency = frequency;
  }

  public void addUserField( String name, String value )
  {
    userFields.addElement( name );
    userFields.addElement( value );
  }

  public String getUrl() { return url; }
  public String getTitle() { return title; }
  public String getSummary() { return summary; }
  public int getSize() { return size; }
  public int getFrequency() { return frequency; }

  // print the user fields: as HTML for a result page, or as the
  // FIELD lines of a RAW reply

  public void printUserFields( PrintStream out, boolean html )
  {
    for( int k = 0; k < userFields.size(); k += 2 )
    {
      String name = ( String )userFields.elementAt( k );
      String value = ( String )userFields.elementAt( k + 1 );
      if( html )
        out.println( "<dd><font size=-1>" + HtmlPageWriter.escapeHtml( name )
                     + ": " + HtmlPageWriter.escapeHtml( value ) + "</font></dd>" );
      else
        out.println( "FIELD " + name + " " + value );
    }
  }
}
