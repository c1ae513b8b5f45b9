package itm.nr.search;

/** An exception generated during a search. **/

public class SearchException extends Exception
{
  /**
   * Without a message, getMessage() returns null.
   */
  public SearchException( ) { super( ); }
  public SearchException( String s ) { super( s ); }
}
