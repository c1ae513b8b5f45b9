package itm.nr.admin;

import itm.nr.search.SearchState;

import java.io.PrintStream;

/**
 *	Let the search system return results again.
 */
class EnableCommand extends EnableCommandSet implements AdminCommand
{
	/**
	 *	Init the command.
	 */
	public EnableCommand(PrintStream out)
	{
		super(out, 0);
	}
	
	/** 
	 *	Execute the command.
	 *
	 *	@param o  The request being forwarded from the Request class.
	 */
	public void execute(Request o)
	{
		request = o;
		// Sets a global search engine flag; the reply is always OK.
		SearchState.setActive(true);
		replyStatus("0 OK");
	}

}
