package itm.nr.admin;

import java.io.PrintStream;

/**
 * DELETE: the indexes stop using the server; it stays known.
 */
class AltDeleteHandler extends DeleteAlternateServerCommand
{

  public AltDeleteHandler( PrintStream out )
  {
    super( out );
    catalog = false;
  }

} // end class AltDeleteHandler
