package itm.nr.search;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.Statistics;
import itm.nr.util.Settings;
import itm.nr.util.ServerProperties;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.IOException;
import java.util.Vector;

/**
 *
 * <p>Allocator for DBSearcher objects.</p>
 *
 *
 */
public class SearcherAllocator
extends Thread
implements NrspConstants
{

	private Vector searchers;

	private ConnectionQueue pending;

	private int searcherCount;

	private int nextId;

	private String indexPath;

	// <p>Name of this database.</p>
	private String databaseName;

	private volatile boolean shutdown = false;

	public SearcherAllocator(String dbName)
	throws IOException
	, ItemNotFoundException
	{

		String dbHomePath;

		searchers = new Vector();
		pending = new ConnectionQueue();

		dbHomePath = DatabaseCatalog
		.getPath(dbName);
		indexPath = dbHomePath + '/' + "index";

		this.databaseName = dbName;

		nextId = 0;

		// Starts with ServerProperties.getMinSearchers() searchers, ids from 1. run() never shrinks the pool below this
		// count.
		for(int i = 0; i < ServerProperties.getMinSearchers(); i++) {
			searchers.addElement(
					new SearchHandler(
							++nextId
							, indexPath));
		}
		searcherCount = searchers.size();
		Statistics.
		setValue("Number of searchers", String.valueOf(searcherCount));


		setPriority(Settings.ALLOCATOR_PRIORITY);

		Log.log(tag(), "Priming dbsearcher", 2);

		// Runs one throwaway FIND on the first searcher before the thread starts. Any exception is
		// ignored.
		SearchHandler searcher = ((SearchHandler) searchers.elementAt(0));

		NrspResponse response = new NrspResponse("", "");

		CommandParser parser
		= new CommandParser(
				VERSION + " " + FIND + " " + RAW + " "
				+ LOCAL + " " + QUERY
				+ " "
				+ "\""
				+ "bogus"
				+ "\"");

		try {
			response.
			search(parser
			, searcher);

		} catch(Exception e) {
		}

		Log.log(tag(), "Priming done", 2);

		// Started last, once the pool is filled.
		this.start();

	}

	public String getDatabaseName() {
		return databaseName;
	}


	/**
	 * <p> Sets the shutdown flag so that this thread
	 * stops once no connections are pending.
	 * </p>
	 */
	public synchronized void requestShutdown()
	{
		shutdown = true;
		Log.
		log(tag(), "Shutdown request", 2);
	}

	/**
	 * Only to be started in the constructor.
	 *
	 */
	public void run()
	{

		SearchHandler searcher = null;
		SearchController connection = null;
		int queueLevel = 0;

		// runs until shutdown
		while(true) {

			try {
				sleep(10);
			} catch(InterruptedException ignore) {
			}


			// An empty pool means every searcher is lent out. Pending connections wait until
			// returnSearcher() adds one back.
			if(searchers.size() == 0) {
				continue;
			}

			// Removes one allocation item.
			connection = (SearchController) pending.pop();

			// Shutdown ends the loop only once the queue is drained, so connections already queued
			// still get a searcher.
			if(connection == null) {
				if(shutdown) {
					Log.
					log(tag(), "Shutting down", 2);
					searchers = null;
					searcherCount = 0;
					Statistics.
					setValue("Number of searchers", String.valueOf(searcherCount));
					return;
				}

				continue;
			}


			queueLevel = ConnectionRegistry.averageLoad();

			// Adds one searcher per assignment while the queue level is above ServerProperties.getGrowLevel(), up to
			// ServerProperties.getMaxSearchers() searchers.
			if(queueLevel > ServerProperties.getGrowLevel()
					&& searcherCount < ServerProperties.getMaxSearchers()) {
				try {
					searchers
					.addElement(
							new SearchHandler(
									++nextId
									, indexPath));
					searcherCount++;
					Log.
					log(tag()
							, "New DBSearcher(" + nextId + ") has been created"
							, 2);
					Statistics.
					setValue("Number of searchers", String.valueOf(searcherCount));
				} catch(IOException e) {
					Log.
					log(tag(), e, "while adding new dbsearcher");
				} catch(ItemNotFoundException e) {
					Log.
					log(tag(), e, "while adding new dbsearcher");
				}

			}

			// Takes the oldest free searcher, removing it so no other connection gets it.
			synchronized(searchers) {
				searcher = ((SearchHandler) searchers.elementAt(0));
				searchers.removeElementAt(0);
			}


			Log.
			log(tag()
					, "Assigning dbsearcher "
					+ searcher.getId()
					+ " to Connection "
					+ connection.getNumber()
					, 2);
			// The searcher is set before notify, so a thread waiting on connection finds it when it wakes.
			connection.setSearcher(searcher);

			synchronized(connection) {
				connection.notify();
			}
			// Drops one free searcher when the queue is short but not empty, never below the
			// starting count.
			if(queueLevel != 0 && queueLevel < ServerProperties.getShrinkLevel()) {
				if(searchers.size() > ServerProperties.getMinSearchers()) {
					Log.
					log(tag()
							, "DBSearcher("
					+ (((SearchHandler) searchers.elementAt(0))
							.getId())
							+ ") has been deleted"
							,
							2);
					searchers.removeElementAt(0);
					searcherCount--;
					Statistics.
					setValue("Number of searchers", String.valueOf(searcherCount));
				}
			}
		}
	}


	/**
	 * Queues a connection that waits for a searcher.
	 *
	 * @param connection
	 * @return false if shut down or without searchers
	 */
	public synchronized boolean allocate(SearchController connection)
	{
		// Refused once shutdown is requested, and after run() has stopped and zeroed the count.
		if(shutdown || searcherCount == 0) {
			return false;
		}

		pending.push(connection);
		return true;
	}


	/**
	 * Puts a DBSearcher back into the pool.
	 */
	public void returnSearcher(SearchHandler searcher)
	{
		// after shutdown there is no pool; a searcher lent out before is dropped
		Vector pool = searchers;
		if(pool != null) {
			pool.addElement(searcher);
		}
	}

	private static String tag()
	{
		return "SearcherAllocator";
	}
}
