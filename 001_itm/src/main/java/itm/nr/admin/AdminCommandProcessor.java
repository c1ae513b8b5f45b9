package itm.nr.admin;

import itm.nr.catalog.$189;
import itm.nr.util.$251;

import java.io.PrintStream;
import java.util.Hashtable;

public class AdminCommandProcessor extends $246
  implements $189, $251, AdminErrors
{

  public AdminCommandProcessor( PrintStream out )
  {
    super( out );
    
    // initialize the command set
    commands = new Hashtable();
    commands.put( "CREATE", new CreateIndexCommand(out) );
    commands.put( "CLONE", new $159(out) );
    commands.put( "DELETE", new $261(out) );
    commands.put( "GET_CATALOG", new $259(out) );
    commands.put( "GET_STATE", new $335(out) );
    commands.put( "GET_ACTIVE", new $291(out) );
    commands.put( "GET_INVERTING", new $201(out) );
    commands.put( "GET_INFO", new $35(out) );
    commands.put( "ACTIVATE", new $323(out) );
    commands.put( "DEACTIVATE", new $61(out) );
    commands.put( "GET_COMMENT", new $263(out) );
    commands.put( "SET_COMMENT", new $262(out) );

  }

  // used by commands, which need no command set of their own
  public AdminCommandProcessor( PrintStream out, int logLevel )
  {
    super( out );
  }

} // end class AdminCommandProcessor
