package itm.nr.admin;

import itm.nr.catalog.$253;

class IndexIdCommand 
	extends $80
	implements $114 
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
	
	
	
	public void $333 
		(
		$165	cmd 
		) 
		{
		java.lang.String	dbName	= null;

		java.util.Vector	tokens	= cmd.$547();

		$1335 =	cmd;

		try {
			dbName = (java.lang.String) tokens.elementAt(0);
		}
		catch (java.lang.ArrayIndexOutOfBoundsException _x) {
			$892("1 Syntax Error");
			$890();
			return;					
		}
		
		java.lang.String versionedDbName;		
		// If the versioned name exists, its state is reported instead. Any failure falls back to
		// the name as given.
		try{
		    versionedDbName	= $253.$948( dbName );						
			$253.$951( versionedDbName );
			dbName	= versionedDbName;
		}
		catch(java.lang.Exception x){			
			//This is okay  
		}
		
		int stateID;
		
		try {
			stateID = $253.$951( dbName );
		}
		catch (itm.nr.util.ItemNotFoundException _x)	{		
			$892("12 No such NRindex");
			$890();
			return;
		}
		catch (java.io.IOException _x)
			{
			$892("12 No such NRindex");
			$890();
			return;
			}	
		
		// The reply is OK followed by the state number on its own line.
		$892("0 OK");
		$889( String.valueOf( stateID ) );
		$890();
		
	}
	
	
	
	
	
}
