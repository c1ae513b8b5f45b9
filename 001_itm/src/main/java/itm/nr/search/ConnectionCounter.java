package itm.nr.search;

import java.util.Vector;

/** Counts the open client connections. **/

public class ConnectionCounter
{
  private static Vector connections
                            = new Vector();

  public static void add( ClientConnection connection )
  { connections.addElement( connection ); }

  // a connection that is not counted, or no longer, is ignored.

  public static void remove( ClientConnection connection )
  { connections.removeElement( connection ); }

  public static int count()
  { return connections.size(); }
}
