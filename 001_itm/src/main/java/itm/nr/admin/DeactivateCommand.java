package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

/**
 * Deactivates the active index, so that no index is searched.
 */
class DeactivateCommand 
	extends AdminCommandProcessor
	implements AdminCommand 
	{
	
	public DeactivateCommand 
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
		request =	cmd;
		
		try{
			// Searching is stopped first: while the catalog still names the active index,
			// the empty name differs from it, so the search state drops its searchers.
			itm.nr.search.SearchState.getInstance().activate( "" );

			// The empty name sets the active index inactive and activates none.
			DatabaseCatalog.activate( "" );
		}
		catch (itm.nr.util.ItemNotFoundException _x){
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
