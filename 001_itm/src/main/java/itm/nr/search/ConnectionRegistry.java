package itm.nr.search;

import java.util.Vector;

/** A class that maintains a registry of connected clients. **/

public class ConnectionRegistry
{
  /**
   * One list shared by all connections. Vector synchronizes each single call.
   */
  private static Vector connections
                            = new Vector();

  // subtractive/additive handling of the connection list.

  public static void register
      ( SearchController connection )
  { connections.addElement( connection ); }

  public static synchronized void unregister
      ( SearchController connection )
  {
    // Only the first entry equal to connection is removed. No match does nothing.
    for( int k = 0; k < connections.size(); ++k )
      if( connections.elementAt( k )
          .equals( connection ) )
        {
          connections.removeElementAt( k );
          return;
        }
  }

  /**
   * Averages only the nonzero getLastWait() values, with integer division: 3 and 4 give 3. An empty list
   * or all zeros gives 0.
   */
  public static synchronized int averageLoad()
  {
      int sum = 0;
      int count = 0;
      for( int k = 0; k < connections.size(); ++k )
      {
          int last
           = ((SearchController)connections.elementAt( k )).getLastWait();

          if( last != 0)
          {
              sum += last;
              ++count;
          }
      }

      if (count == 0)
        return 0;

      return sum / count;
  }

}
