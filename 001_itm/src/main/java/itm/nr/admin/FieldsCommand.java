package itm.nr.admin;

import itm.nr.util.Finishable;
import itm.nr.util.FieldTable;

/**
 * The field-list state is static and shared by every instance. Call open first, then addField,
 * then close.
 */
public class FieldsCommand
	extends CommandGroup
	implements Finishable
	{

	protected static FieldTable
		fieldsFile;

	private static int
		fieldCount;

	private static String
		fieldsDir;




	/*************************************************************/
	/**
	 *   Creates a new instance.
	 */
	/*************************************************************/
	public FieldsCommand ( java.io.PrintStream icm )
	{
		super ( icm );



		handlers = new java.util.Hashtable ();

		handlers.put
			(
			"GET",
			new ShowFieldsFileCommand ( icm )
			);

		handlers.put
			(
			"NEW",
			new LoadFieldsCommand ( icm )
			);


		handlers.put
			(
			"SAVE",
			new SaveFieldsCommand ( icm )
			);

		handlers.put
			(
			"SET",
			new SetFieldsCommand ( icm )
			);
	}




	/**
	 * This constructor registers no subcommands.
	 */
	public FieldsCommand ( java.io.PrintStream icm, int junk )
	{
		super ( icm );
	}




	protected static void open
		(
		java.lang.String	path
		)
		throws
			java.io.IOException
	{
		java.io.File	f;


		/*
			Resets, just in case open was called with an alternate path.
		*/
		reset ();

		// The count restarts with each open, so close sees only fields added since then.
		fieldsDir	= path;
		fieldCount	= 0;

		/**
		* To try and catch this BEFORE we create the new
		* fields file, we create (temporarily) a java file
		* instance.
		* Apparently you can create a file obj even if it can't
		* be written to.
		* You are allowed to create a fields file, and then have
		* an exception when validate tries to use it.  Yuck.
		*/
		f	= new java.io.File (fieldsDir + '/' + "Fields.lst");

		// An existing read-only file is rejected before the field file object is built. A missing
		// file passes.
		if	( f.exists () && !f.canWrite () )
			{
			throw new java.io.IOException ();
			}

		fieldsFile	=
			new FieldTable
			(
			fieldsDir + '/' + "Fields.lst"
			);

		return;
	}




	protected static void addField
		(
		java.lang.String	fieldName
		)
		throws
			java.io.IOException
	{
		// Requires a prior open; until then fieldsFile is null.
		fieldsFile.fieldCode ( fieldName );

		fieldCount++;

		return;
	}




	public static void reset ()
	{
		fieldsFile	= null;
		return;
	}




	protected void listFields
		(
		java.lang.String	junk
		)
	{
		java.util.Enumeration	idIterator;

		idIterator	= fieldsFile.keys ();

		while (idIterator.hasMoreElements () )
			replyLine
				(
				"\"" +
				idIterator.nextElement () +
				"\""
				);

		return;
	}




	protected static void close
		(
		boolean flush
		)
		throws java.io.IOException
	{
		java.io.File	f;
		
		// With no fields, any existing file is deleted instead of writing an empty one. A failed
		// delete throws.
		if	( fieldCount == 0 )
			{
			/**
			* If no fields, remove any existing fields file.
			* Also see open's commentary
			*/
			f	= new java.io.File (fieldsDir + '/' + "Fields.lst");

			if	( f.exists () )
				{
				if ( !f.delete () )
					{
					throw new java.io.IOException ();
					}
				}
			}
		else
			{
			fieldsFile.setModified ( true );
			fieldsFile.save ();
			}

		return;
	}




	}
