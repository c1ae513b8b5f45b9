package itm.nr.admin;

import itm.nr.catalog.CatalogDb;
import itm.nr.search.SearchEngine;

import java.io.PrintStream;

class ReloadCommand extends ListCommand implements Command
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
			if (CatalogDb.exists("")) {
				SearchEngine.getInstance().refresh("");
			}
		}
		catch (Exception e) { }
		reply("0 OK");
	}

}
