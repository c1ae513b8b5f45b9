package itm.nr.admin;

import itm.nr.search.SearchState;

import java.io.PrintStream;

/**
 *	Pause the search system from returning results.
 */
class PauseCommand extends EnableCommandSet implements AdminCommand
{
	/**
	 *	Init the command.
	 */
	public PauseCommand(PrintStream out)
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
		SearchState.setActive(false);
		replyStatus("0 OK");
	}

}
