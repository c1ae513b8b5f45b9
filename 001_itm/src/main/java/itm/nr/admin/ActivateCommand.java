/*
 * Handles a request to activate an index, whose name is the first argument. Only an inactive index
 * goes on to activation, and it must pass a build-type check against the server. The catalog is
 * activated first, and the search state is activated only when that succeeds. Each outcome is
 * answered with a single numbered status line.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ServerProperties;

class ActivateCommand 
	extends AdminCommandProcessor
	implements AdminCommand 
	{
	
	public ActivateCommand 
		(
		java.io.PrintStream	s
		) 
		{
		super (
			s,
			0
			);
		}
	
	
	
	public void execute 
		(
		Request	cmd 
		) 
		{
		java.lang.String	dbName	= null;

		java.util.Vector	tokens	= cmd.getArguments();

		request =	cmd;

		try {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException when there are no arguments,
			// and that is answered as a syntax error.
			dbName = (java.lang.String) tokens.elementAt(0);
		}
		catch (java.lang.ArrayIndexOutOfBoundsException _x) {
			replyStatus("1 Syntax Error");
			return;					
		}
		
		try {
			/*
				Does the specified database exist?
			*/
			switch (DatabaseCatalog.getState( dbName )){
				// STATE_ACTIVE answers OK at once. Only STATE_INACTIVE goes on to activation; every other
				// state is reported as incomplete.
				case STATE_ACTIVE:
					//command is already satisified!
					replyStatus("0 OK");					
					return;
				case STATE_INACTIVE:
					break;
				default:
					replyStatus("13 NRindex is incomplete");
					return;
			}						
		}
		catch (itm.nr.util.ItemNotFoundException _x)	{		
			// A missing catalog entry and an I/O error while reading it both get the same "no such
			// index" reply.
			replyStatus("12 No such NRindex");
			return;
		}
		catch (java.io.IOException _x)
			{
			replyStatus("12 No such NRindex");
			return;
			}
		
		try{
			String thisIndexBuildParameters;

		    //Check Build and Server Properties
			thisIndexBuildParameters = DatabaseCatalog.getBuildType(dbName );

			// An empty build type is stored back as "None", so an index with no recorded type is
			// treated like one built with no build type.
			if( thisIndexBuildParameters.length() == 0 ){
			    thisIndexBuildParameters = "None";
				DatabaseCatalog.setBuildType( dbName, thisIndexBuildParameters);
			}
			
			// For example, an index of type "X" on a server of type "None" gets status 33. An
			// index of type "None" passes whatever type the server has.
			if( ! thisIndexBuildParameters.equals("None") ){	  
				if( ServerProperties.getBuildType().equals("None") ){
				    System.out.println("UNABLE_TO_ACTIVATE_DATABASE");
					System.out.println("BUILD_TYPE : " + DatabaseCatalog.getBuildType(dbName) );
					System.out.println("Server Properties : " + ServerProperties.getBuildType() );
					replyStatus("33 Unable to activate NRindex");					
					return;
				}
			}
				
			
			// These println calls write diagnostics to standard output, not to the client.
			System.out.println("YOU ARE ABLE TO ACTIVATE THE DATABASE");
			System.out.println("BUILD_TYPE : " + DatabaseCatalog.getBuildType(dbName) );
			System.out.println("Server Properties : " + ServerProperties.getBuildType() );
			
			
			// OK is sent even when activate returns false and nothing is activated.
			if( DatabaseCatalog.activate( dbName ) ){	  
			    itm.nr.search.SearchState.getInstance().activate( dbName );
			}
		}
		catch (itm.nr.util.ItemNotFoundException _x){
			// Both lookup failures and I/O failures during the check or the activation are
			// reported as status 33.
			replyStatus("33 Unable to activate NRindex");		    
			return;
		}
		catch (java.io.IOException _x){
			replyStatus("33 Unable to activate NRindex");		    
			return;
		}
		
		replyStatus("0 OK");

	}
	
	
	
	  
}
