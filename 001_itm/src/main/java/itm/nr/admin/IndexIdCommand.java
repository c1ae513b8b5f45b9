/*
 * Replies with the numeric catalog state of the named index, followed by replyEnd. When the
 * catalog knows a prefixed form of the name, that form is used instead of the plain name.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

class IndexIdCommand 
	extends AdminCommandProcessor
	implements AdminCommand 
	{
	
	public IndexIdCommand 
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
			dbName = (java.lang.String) tokens.elementAt(0);
		}
		catch (java.lang.ArrayIndexOutOfBoundsException _x) {
			replyStatus("1 Syntax Error");
			replyEnd();
			return;					
		}
		
		java.lang.String versionedDbName;		
		try{
		    // If prefix or the state lookup on the prefixed name throws anything, dbName keeps the
		    // plain name given in the request.
		    versionedDbName	= DatabaseCatalog.prefix( dbName );						
			DatabaseCatalog.getState( versionedDbName );
			dbName	= versionedDbName;
		}
		catch(java.lang.Exception x){			
			//This is okay  
		}
		
		int stateID;
		
		try {
			stateID = DatabaseCatalog.getState( dbName );
		}
		catch (itm.nr.util.ItemNotFoundException _x)	{		
			replyStatus("12 No such NRindex");
			replyEnd();
			return;
		}
		catch (java.io.IOException _x)
			{
			replyStatus("12 No such NRindex");
			replyEnd();
			return;
			}	
		
		replyStatus("0 OK");
		// The state is sent as a decimal line after the OK status.
		replyLine( String.valueOf( stateID ) );
		replyEnd();
		
	}
	
	
	
	
	
}
