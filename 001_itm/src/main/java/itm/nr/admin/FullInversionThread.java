package itm.nr.admin;

import itm.nr.catalog.CatalogState;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;

/**
 *	A simple thread for handling full inversions temporary db creation and
 *	copying. 
 */
public class FullInversionThread extends InversionThread
{

	/** 
	 *	Creates the thread and starts it.
	 *
	 *	@param dbPath path to the database to invert
	 */
	public FullInversionThread(String dbPath, boolean activateOnSuccess, boolean rebuild)
	{
		super(dbPath, activateOnSuccess, false);
		setRebuild(rebuild);
		// The thread starts as soon as it is constructed.
		start();
	}

	/**
	 *	Called when the thread has finished. Copies the finished database back
	 *	into the final place.
	 */
	protected void activateIfRequested()
	{
		// A different temp path means the inversion was built separately and now replaces the live
		// database.
		if (!baseName.equals(workName)) {
			try {
				try {
					// The temp database is marked and released before the swap; a missing item is
					// ignored.
					DatabaseCatalog.setState(workName, CatalogState.STATE_INACTIVE);
					DatabaseCatalog.release(workName);
				}
				catch (ItemNotFoundException e) { }
				DatabaseCatalog.replaceDb(baseName, workName);
				DatabaseCatalog.release(baseName);
				// Removes scheduled messages stored with this database path as their user.
				Scheduler.removeUser(baseName);
				// The rename below and super.activateIfRequested then use the replaced database.
				workName = baseName;
			}
			catch (Exception e) {
				Log.log(threadName(), e, "while copying back temp database");
			}
		}
		else {
			try {
				DatabaseCatalog.clearDatabase(baseName);
			}
			catch (Exception e) {
				Log.log(threadName(), e, "trying to remove old updates");
			}
		}
		String base = DatabaseCatalog.getPath(baseName) + '/';
		// The result of the rename is not checked.
		new File(base + "FileList.lst").renameTo(new File(base + "index.fl"));
		super.activateIfRequested();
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
