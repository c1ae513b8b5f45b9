package itm.nr.search;

import itm.nr.catalog.CatalogState;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.IOException;
import java.util.Observable;

/**
 * Singleton that notifies its observers when a database
 * is activated.
 */

public class SearchState
extends Observable
implements CatalogState
{

	/**
	 * This flag only indicates
	 * if searching is possible
	 */
	private static boolean active = false;

	/**
	 * Whether searches are tracked; SetSearchTrackingCommand switches it off.
	 */
	private static boolean cacheEnabled = true;

	private static SearchState instance = null;
	/**
	 * Allocator for DBSearcher objects. Can be
	 * handed to a search controller to execute searches
	 */
	private SearcherAllocator allocator;

	public static SearchState getInstance()
	{
		if (instance == null) {
			instance = new SearchState();
		}
		return instance;
	}

	private SearchState()
	{
		// only for singleton
	}

	/**
	 * Activates database.
	 *
	 * @param databaseName
	 * @throws IOException
	 * @throws ItemNotFoundException
	 */
	public synchronized void activate(String databaseName)
	throws IOException
	, ItemNotFoundException
	{

		// Rebuilds only when searching is off or another database is named. Observers are notified
		// either way, with the current allocator.
		if (active == false
			|| !(databaseName.equals(DatabaseCatalog.getActiveName())))
		{
			doActivate(databaseName);
		}

		setChanged();
		notifyObservers(allocator);

	}

	private void doActivate(String databaseName)
	throws IOException
	{
		// Cleared first so searching reads as off while the old allocator stops and the new one is
		// built. It is set again only on success.
		active = false;

		if(allocator != null) {
			allocator.requestShutdown();
		}

		// an empty name leaves searching deactivated
		if(databaseName.equals("")) {
			Log.
			log(tag(), "No active database", 0);
			return;
		}

		Log.log(tag(), "Activating database: " + databaseName, 0);

		try {
			// An IOException from this catalog update is ignored. Only a missing database aborts
			// activation.
			DatabaseCatalog
			.setState(
					databaseName,
					STATE_ACTIVE);
		} catch(IOException ignore) {
		} catch(ItemNotFoundException e) {
			throw new IOException(
					"Unable to activate database: " + databaseName);
		}

		try {
			allocator = new SearcherAllocator(databaseName);
		} catch (IOException e) {
			Log.
			log(tag(), e, "Unable to create search allocator for database: "
					+ databaseName);
			Log.
			log(tag(), "No active database", 0);
			// On failure the entry is set to STATE_INACTIVE instead of STATE_ACTIVE before rethrowing.
			// Errors from that call are ignored.
			try {
				DatabaseCatalog
				.setState(
						databaseName,
						STATE_INACTIVE);
			} catch(IOException ignore) {
			} catch(ItemNotFoundException ignore) {
			}
			throw e;
		} catch(ItemNotFoundException e) {
			Log.
			log(tag(), e, "Unable to create search allocator for database: "
					+ databaseName);
			Log.
			log(tag(), "No active database", 0);
			try {
				DatabaseCatalog
				.setState(
						databaseName,
						STATE_INACTIVE);
			} catch(IOException ignore) {
			} catch(ItemNotFoundException ignore) {
			}
			throw new IOException(
					"Unable to create search allocator for database "
					+ "(cannot read path in DatabaseCatalog)"
					+ databaseName);
		}

		active = true;

	}


	public static boolean isActive() {
		return active;
	}


	/**
	 * @param b
	 */
	public static synchronized void setActive(boolean b)
	{
		// Changes the flag only. No allocator is started or stopped.
		active = b;
	}

	/**
	 * @param b
	 */
	public static synchronized void setCacheEnabled(boolean b)
	{
		cacheEnabled = b;
	}

	private static String tag() {
		return "SearchState";
	}
}
