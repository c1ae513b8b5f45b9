package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.search.SearchState;

import java.io.PrintStream;

class ReloadCommand extends EnableCommandSet implements AdminCommand
{

	/**
	 *	Init the command.
	 *
	 *	@param out  The output stream to reply to (passed to base class).
	 */
	public ReloadCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	/** 
	 *	Execute the command.
	 *
	 *	@param o  The request the admin command is from.
	 */
	public void execute(Request o)
	{
		request = o;
		try {
			// Any failure is ignored; the reply is always OK.
			if (DatabaseCatalog.getPath(DatabaseCatalog.getActiveName()) != null) {
				// with searching off, activate primes new searchers on the active index's files
				SearchState.setActive(false);
				SearchState.getInstance().activate(DatabaseCatalog.getActiveName());
			}
		}
		catch (Exception e) { }
		replyStatus("0 OK");
	}

}
