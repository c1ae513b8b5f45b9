/*
 * Builds the administration command table: the stream constructor maps each request keyword to a
 * command object, and each of those objects writes its replies to the same PrintStream. Command
 * classes such as CreateIndexCommand extend this class but call the two-argument constructor, so
 * they get the stream and reply methods without building a table of their own.
 */
package itm.nr.admin;

import itm.nr.catalog.CatalogState;
import itm.nr.util.Exchangeable;

import java.io.PrintStream;
import java.util.Hashtable;

public class AdminCommandProcessor extends CommandGroup
  implements CatalogState, Exchangeable, AdminErrors
{

  public AdminCommandProcessor( PrintStream out )
  {
    super( out );
    
    // initialize the command set
    handlers = new Hashtable();
    handlers.put( "CREATE", new CreateIndexCommand(out) );
    handlers.put( "CLONE", new CloneIndexCommand(out) );
    handlers.put( "DELETE", new DeleteIndexCommand(out) );
    handlers.put( "GET_CATALOG", new ListIndexesCommand(out) );
    handlers.put( "GET_STATE", new IndexIdCommand(out) );
    handlers.put( "GET_ACTIVE", new DatabaseNameHandler(out) );
    handlers.put( "GET_INVERTING", new IndexingNameCommand(out) );
    handlers.put( "GET_INFO", new ListItemsCommand(out) );
    handlers.put( "ACTIVATE", new ActivateCommand(out) );
    handlers.put( "DEACTIVATE", new DeactivateCommand(out) );
    handlers.put( "GET_COMMENT", new IndexInfoCommand(out) );
    handlers.put( "SET_COMMENT", new RenameIndexCommand(out) );

  }

  // used by commands, which need no command set of their own
  public AdminCommandProcessor( PrintStream out, int logLevel )
  {
    // Leaves handlers unset. If CreateIndexCommand called the one-argument constructor instead,
    // building its table would construct another CreateIndexCommand, which would build another
    // table, recursing without end.
    super( out );
  }

} // end class AdminCommandProcessor
