package itm.nr.admin;

import itm.nr.catalog.CatalogDb;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;

/**
 *	A simple thread for handling full inversions temporary db creation and
 *	copying. 
 */
public class FullInversionThread extends IndexThread
{

	/** 
	 *	Creates the thread and starts it.
	 *
	 *	@param dbPath path to the database to invert
	 */
	public FullInversionThread(String dbPath, boolean reinvert, boolean ramDisk)
	{
		super(dbPath, reinvert, false);
		setFull(ramDisk);
		// The thread starts as soon as it is constructed.
		start();
	}

	/**
	 *	Called when the thread has finished. Copies the finished database back
	 *	into the final place.
	 */
	protected void finish()
	{
		// A different temp path means the inversion was built separately and now replaces the live
		// database.
		if (!dbPath.equals(tempDbPath)) {
			try {
				try {
					// The temp database is marked and released before the swap; a missing item is
					// ignored.
					CatalogDb.markVersion(tempDbPath, 3);
					CatalogDb.release(tempDbPath);
				}
				catch (ItemNotFoundException e) { }
				CatalogDb.replaceDb(dbPath, tempDbPath);
				CatalogDb.release(dbPath);
				// Removes scheduled messages stored with this database path as their user.
				Scheduler.removeUser(dbPath);
				// The rename below and super.finish then use the replaced path.
				dbPath = tempDbPath;
			}
			catch (Exception e) {
				Log.log(threadName(), e, "while copying back temp database");
			}
		}
		else {
			try {
				CatalogDb.removeOldUpdates(dbPath);
			}
			catch (Exception e) {
				Log.log(threadName(), e, "trying to remove old updates");
			}
		}
		String base = CatalogDb.getBasePath(dbPath) + '/';
		// The result of the rename is not checked.
		new File(base + "FileList.lst").renameTo(new File(base + "index.fl"));
		super.finish();
	}

	/**
	 *	Returns the name of the thread to use for log purposes.
	 *
	 *	@return	The name as a string.
	 */
	private String threadName()
	{
		return "FullInversionThread";
	}

}
