package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.util.$270;

/**
 * Activates an index after checking its state and comparing its build parameters with the server
 * properties.
 */
class ActivateCommand 
	extends $80
	implements $114 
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
			return;					
		}
		
		try {
			/*
				Does the specified database exist?
			*/
			switch ($253.$951( dbName )){
				// State 4 answers OK at once. Only state 3 goes on to activation; every other
				// state is reported as incomplete.
				case 4:
					//command is already satisified!
					$892("0 OK");					
					return;
				case 3:
					break;
				default:
					$892("13 NRindex is incomplete");
					return;
			}						
		}
		catch (itm.nr.util.ItemNotFoundException _x)	{		
			$892("12 No such NRindex");
			return;
		}
		catch (java.io.IOException _x)
			{
			$892("12 No such NRindex");
			return;
			}
		
		try{
			String thisIndexBuildParameters;

		    //Check Build and Server Properties
			thisIndexBuildParameters = $253.$946(dbName );

			// Empty build parameters are stored as "None", so this and later checks see an
			// explicit value.
			if( thisIndexBuildParameters.length() == 0 ){
			    thisIndexBuildParameters = "None";
				$253.$954( dbName, thisIndexBuildParameters);
			}
			
			// Activation is refused only when the index has parameters and the server reports
			// "None". An index marked "None" activates on any server.
			if( ! thisIndexBuildParameters.equals("None") ){	  
				if( $270.$972().equals("None") ){
				    System.out.println("UNABLE_TO_ACTIVATE_DATABASE");
					System.out.println("BUILD_TYPE : " + $253.$946(dbName) );
					System.out.println("Server Properties : " + $270.$972() );
					$892("33 Unable to activate NRindex");					
					return;
				}
			}
				
			
			System.out.println("YOU ARE ABLE TO ACTIVATE THE DATABASE");
			System.out.println("BUILD_TYPE : " + $253.$946(dbName) );
			System.out.println("Server Properties : " + $270.$972() );
			
			
			// OK is sent even when $943 returns false and nothing is activated.
			if( $253.$943( dbName ) ){	  
			    itm.nr.search.$180.$603().$606( dbName );
			}
		}
		catch (itm.nr.util.ItemNotFoundException _x){
			$892("33 Unable to activate NRindex");		    
			return;
		}
		catch (java.io.IOException _x){
			$892("33 Unable to activate NRindex");		    
			return;
		}
		
		$892("0 OK");

	}
	
	
	
	  
}
