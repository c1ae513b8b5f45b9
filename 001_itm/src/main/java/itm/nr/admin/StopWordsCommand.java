/*
 * Replies OK, then calls loadStopWords on the relative path etc/StopWord.lst before replyEnd
 * closes the reply.
 */
package itm.nr.admin;

class StopWordsCommand
	extends StopTermCommands
	implements AdminCommand
	{



	public StopWordsCommand
		(
		java.io.PrintStream	s
		)
		{
		
		super
			(
			s,
			0
			);
		}


		
	public void execute
		(
		Request	cmd
		)
		{
		request	=	cmd;

		replyStatus (
			"0 OK"
			);

		loadStopWords(
			"etc" + '/' + "StopWord.lst"
			);
				
		replyEnd ();

		}
	}
