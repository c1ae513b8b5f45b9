package itm.nr.search;

import java.util.StringTokenizer;

/** One NRSP request line:
    <pre>
    NRSP/1.0 command format mode QUERY "text" [base [limit [T|F]]]
    </pre>
    command is FIND, FUZZY, LIST or COUNT; format is RAW or a key of the
    database's Format.lst; mode is LOCAL, CASCADE or CONVERTED_LOCAL. base
    is the number of results to skip (0), limit the most results wanted
    (0: the server's ceiling), and T asks for the layers of a versioned
    database one after the other rather than merged (F). The query text
    runs up to the next quote. **/

public class CommandParser implements NrspConstants
{
  private boolean valid = false;
  private String command = "";
  private String format = "";
  private String mode = "";
  private String query = "";
  private int base = 0;
  private int limit = 0;
  private boolean versioned = false;

  public CommandParser( String line )
  {
    int open = line.indexOf( '"' );
    int close = line.indexOf( '"', open + 1 );
    if( open < 0 || close < 0 )
      return;

    StringTokenizer head = new StringTokenizer( line.substring( 0, open ) );
    StringTokenizer tail = new StringTokenizer( line.substring( close + 1 ) );
    if( head.countTokens() != 5 || tail.countTokens() > 3
        || !head.nextToken().equals( VERSION ) )
      return;

    command = head.nextToken();
    format = head.nextToken();
    mode = head.nextToken();
    query = line.substring( open + 1, close );
    if( !head.nextToken().equals( QUERY )
        || !( command.equals( FIND ) || command.equals( FUZZY )
              || command.equals( LIST ) || command.equals( COUNT ) )
        || !( mode.equals( LOCAL ) || mode.equals( CASCADE )
              || mode.equals( CONVERTED_LOCAL ) ) )
      return;

    try
    {
      if( tail.hasMoreTokens() )
        base = Integer.parseInt( tail.nextToken() );
      if( tail.hasMoreTokens() )
        limit = Integer.parseInt( tail.nextToken() );
    }
    catch( NumberFormatException e )
      { return; }
    if( tail.hasMoreTokens() )
    {
      String flag = tail.nextToken();
      if( !flag.equals( "T" ) && !flag.equals( "F" ) )
        return;
      versioned = flag.equals( "T" );
    }

    valid = base >= 0 && limit >= 0;
  }

  public boolean isValid() { return valid; }
  public String getCommand() { return command; }
  public String getFormat() { return format; }
  public String getMode() { return mode; }
  public String getQuery() { return query; }
  public int getBase() { return base; }
  public int getLimit() { return limit; }
  public boolean isVersioned() { return versioned; }
}
