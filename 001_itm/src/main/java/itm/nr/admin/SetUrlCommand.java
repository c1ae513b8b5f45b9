/*
 * Checks the five arguments of a set-URL request and hands them to addEntry. The arguments are a
 * direction, a source URL, a type key, a field key and a T/F flag. Any bad argument is answered as
 * a syntax error, and an I/O failure in addEntry gets status 39. Arguments after the fifth are
 * ignored.
 */
package itm.nr.admin;

class SetUrlCommand
	extends IndexAdmin
	implements AdminCommand
	{



	public SetUrlCommand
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

		java.util.Vector	tokens		= cmd.getArguments();

		java.lang.String			remoteAddress;
		java.lang.String			direction;
		java.lang.String			source;
		java.lang.String			fileSystem;
		java.lang.String			rsEnable;




		try
			{
			direction		= (java.lang.String) tokens.elementAt(0);
			source			= (java.lang.String) tokens.elementAt(1);
			remoteAddress	= (java.lang.String) tokens.elementAt(2);
			fileSystem		= (java.lang.String) tokens.elementAt(3);
			rsEnable		= (java.lang.String) tokens.elementAt(4);
			}
		catch (java.lang.ArrayIndexOutOfBoundsException _x)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}


		// The two key checks run first, so a request with a bad key is rejected before its
		// direction or URL is looked at.
		if	(
			!isTypeKey ( remoteAddress )
		||	!isFieldKey ( fileSystem )
		)
			{
			replyStatus
				(
				"1 Syntax Error"
				);
			return;
			}


		// The direction must be exactly one of T, F, - or +, compared case-sensitively.
		if	(
			( !direction.equals ("T") )
		&&	( !direction.equals ("F") )
		&&	( !direction.equals ("-") )
		&&	( !direction.equals ("+") )
		)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}


		/*
			Is the host name and path well formed?
		*/
		try
			{
			// The URL object is built only so that its constructor can test the source and is then
			// discarded. An unknown protocol also throws MalformedURLException.
			new java.net.URL
				(
				/*
					URL requires an absolute path
				*/
				source
				);
			}
		catch (java.net.MalformedURLException _x)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}



		try
			{
			// The returned code is not used; only the ItemNotFoundException matters, and it marks
			// a type key that cannot be resolved.
			typeCode ( remoteAddress );
			}
		catch (itm.nr.util.ItemNotFoundException _x)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}

		try
			{
			fieldCode ( fileSystem );
			}
		catch (itm.nr.util.ItemNotFoundException _x)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}

		// The flag is checked last, so it is only reached once every earlier argument has passed.
		if	(
			( !rsEnable.equals ("T") )
		&&	( !rsEnable.equals ("F") )
		)
			{
			replyStatus
				(
				"1 Syntax Error"
				);

			return;
			}


		try
			{
			addEntry
				(
				direction,
				source,
				remoteAddress,
				fileSystem,
				rsEnable
				);
			}
		catch (java.io.IOException _x)
			{
			replyStatus
				(
				"39 Unable to set URL"
				);

			return;
			}

		replyStatus
			(
			"0 OK"
			);

		return;
		}
	}
