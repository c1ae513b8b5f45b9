/*
 * Takes no arguments. It replies OK, then sends one line for each template name from
 * FormatTemplateCatalog, and then calls replyEnd.
 */
package itm.nr.admin;

class ListNamesCommand
	extends FormatCommands
	implements AdminCommand
	{



	public ListNamesCommand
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


		java.util.Vector	pathVector;


		pathVector	= itm.nr.catalog.FormatTemplateCatalog.getTemplates ();


		for	( int i = 0; i < pathVector.size(); i++)
			{
			replyLine
				(
				(String)pathVector.elementAt( i )
				);
			}

		replyEnd ();

		}
	}
