package itm.nr.admin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 *	Class that handles object persistence for the administration commands.
 *	Provides some utility functions used by all commands that involve
 *	saving data.
 */
public class EntryStore extends CommandGroup
{
	/**
	 * Keys are the exact strings "1" to "3", so isValidType rejects forms such as "01" or " 1";
	 * the Integer values are not read here.
	 */
	private static Hashtable validTypes = new Hashtable();
	static {
		validTypes.put("1", new Integer(1));
		validTypes.put("2", new Integer(2));
		validTypes.put("3", new Integer(3));
	}
	
	/**
	 * These fields are static, so all EntryStore instances share one save in progress: open,
	 * writeEntry and commit or discardTemp.
	 */
	protected static String dataFileName;
	protected static PrintStream writer;
	protected static FileOutputStream fileOut;
	
	protected static final String USER_FILE_NAME = "Entries.usr";
	protected static final String TEMP_FILE_NAME = "Entries.tmp";
	
	private static int entryCount;
	private static String baseDir;
	
	/** 
	 *	Init the commands available.
	 *
	 *	@param out  The output stream to reply to.
	 */
	public EntryStore(PrintStream out)
	{
		super(out);
		handlers = new Hashtable();
		handlers.put("GET", new UserEntriesListCommand(out));
		handlers.put("NEW", new UserEntriesCommand(out));
		handlers.put("SAVE", new SaveCommand(out));
		handlers.put("SET", new SetUserFieldCommand(out));
	}
	
	/** 
	 *	Init without setting up any commands.
	 *
	 *	@param out  The output stream to reply to.
	 */
	public EntryStore(PrintStream out, int level)
	{
		super(out);
	}
	
	/** 
	 *	Opens the entry file for saving.
	 *
	 *	@param	path	The path to save the file to.
	 *	@throws	java.io.IOException	If there was an error (e.g., file locked).
	 */
	protected static void open(String path) throws IOException
	{
		// A previous session still open is closed, and then its temp file deleted; this runs before
		// baseDir and writer are reset, because it needs the previous session's values.
		if (writer != null) {
			writer.close();
		}
		discardTemp();
		baseDir = path;
		writer = null;
		fileOut = null;
		entryCount = 0;
		File f = new File(path + '/' + dataFileName);
		// A read-only data file is refused up front. A missing one is allowed, since commit
		// creates it by renaming the temp file.
		if (f.exists() && !f.canWrite()) {
			throw new IOException();
		}
		// All entries go to the temp file; the data file is untouched until commit.
		fileOut = new FileOutputStream(baseDir + '/' + TEMP_FILE_NAME);
		writer = new PrintStream(fileOut);
	}
	
	/** 
	 *	Returns true if the type given is a valid entry type (currently 1-3).
	 *
	 *	@param	type	The type to check.
	 *	@return	True if the type is a valid entry type.
	 */
	protected static boolean isValidType(String type)
	{
		if (validTypes.get(type) == null) {
			return false;
		}
		return true;
	}
	
	/** 
	 *	Saves an entry to the currently open file. Will throw an exeption if
	 *	the file has not been opened.
	 *
	 *	@param	type		The entry type
	 *	@param	name		The entry name
	 *	@param	value		The entry value
	 *	@throws	java.io.IOException	If there was a file error (e.g., file not open)
	 */
	protected static void writeEntry(String type, String name, String value) throws IOException
	{
		if (writer == null) {
			throw new IOException();
		}
		// Line format is type=name value; for example, type "2", name "host" and value "80" give
		// "2=host 80".
		writer.println(type + "=" + name + " " + value);
		++entryCount;
	}
	
	/** 
	 *	Discards any temporary data file (use to clean up after failed attempt).
	 */
	public static void discardTemp()
	{
		// A null baseDir means no session was ever opened, so there is nothing to delete; a commit
		// that failed after clearing the writer still leaves its temp file to delete.
		if (baseDir == null)  {
			return;
		}
		new File(baseDir + '/' + TEMP_FILE_NAME).delete();
	}
	
	/** 
	 *	Commits the data to the final destination. Will throw an exception if
	 *	there was an error, in which case it should be suitable to call {@link
	 *	#discardTemp} to clean up.
	 *
	 *	@throws java.io.IOException	If there was a file error.
	 */
	protected static void commit() throws IOException
	{
		if (writer == null) { 
			throw new IOException();
		}
		writer.close();
		try {
			fileOut.close();
		}
		catch (IOException e) { }
		// PrintStream keeps write errors, such as a full disk, to itself: a temp file that was not
		// written whole must not replace the data file.
		boolean failed = writer.checkError();
		// Cleared here so writeEntry and commit throw until the next open.
		writer = null;
		fileOut = null;
		if (failed) {
			throw new IOException();
		}
		// With no entries the data file is deleted rather than replaced by an empty one; both
		// deletes must succeed, so a missing data file throws.
		if (entryCount == 0) {
			if (!new File(baseDir + '/' + dataFileName).delete()) {
				throw new IOException();
			}
			if (!new File(baseDir + '/' + TEMP_FILE_NAME).delete()) {
				throw new IOException();
			}
		}
		else {
			entryCount = 0;
			File ef = new File(baseDir + '/' + dataFileName);
			// Deleted first because File.renameTo onto an existing file fails on some platforms.
			if (ef.exists() && !ef.delete()) {
                                throw new IOException();
                        }
                        ef = new File(baseDir + '/' + TEMP_FILE_NAME);
			if (!ef.renameTo(new File(baseDir + '/' + dataFileName))) {
                                throw new IOException();
                        }
		}
	}
	
}
