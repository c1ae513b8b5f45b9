package itm.nr.search;

import itm.nr.catalog.$253;
import itm.nr.util.$198;
import itm.nr.util.$221;
import itm.nr.util.$270;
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

	private boolean shutdown = false;

	public SearcherAllocator(String dbName)
	throws IOException
	, ItemNotFoundException
	{

		String dbHomePath;

		searchers = new Vector();
		pending = new ConnectionQueue();

		dbHomePath = $253
		.$925(dbName);
		indexPath = dbHomePath + '/' + "index";

		this.databaseName = dbName;

		nextId = 0;

		// Starts with $270.$1025() searchers, ids from 1. run() never shrinks the pool below this
		// count.
		for(int i = 0; i < $270.$1025(); i++) {
			searchers.addElement(
					new $260(
							++nextId
							, indexPath));
		}
		searcherCount = searchers.size();
		$198.
		$670("Number of searchers", String.valueOf(searcherCount));


		setPriority($221.$1158);

		Log.log(tag(), "Priming dbsearcher", 2);

		// Runs one throwaway FIND on the first searcher before the thread starts. Any exception is
		// ignored.
		$260 db = (($260) searchers.elementAt(0));

		NrspResponse r = new NrspResponse("", "");

		CommandParser parser
		= new CommandParser(
				VERSION + " " + FIND + " " + RAW + " "
				+ LOCAL + " " + QUERY
				+ " "
				+ "\""
				+ "bogus"
				+ "\"");

		try {
			r.
			$82(parser
			, db);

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

		$260 db = null;
		$102 c = null;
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
			c = ($102) pending.pop();

			// Shutdown ends the loop only once the queue is drained, so connections already queued
			// still get a searcher.
			if(c == null) {
				if(shutdown) {
					Log.
					log(tag(), "Shutting down", 2);
					searchers = null;
					searcherCount = 0;
					$198.
					$670("Number of searchers", String.valueOf(searcherCount));
					return;
				}

				continue;
			}


			queueLevel = $310.$1145();

			// Adds one searcher per assignment while the queue level is above $270.$989(), up to
			// $270.$979() searchers.
			if(queueLevel > $270.$989()
					&& searcherCount < $270.$979()) {
				try {
					searchers
					.addElement(
							new $260(
									++nextId
									, indexPath));
					searcherCount++;
					Log.
					log(tag()
							, "New DBSearcher(" + nextId + ") has been created"
							, 2);
					$198.
					$670("Number of searchers", String.valueOf(searcherCount));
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
				db = (($260) searchers.elementAt(0));
				searchers.removeElementAt(0);
			}


			Log.
			log(tag()
					, "Assigning dbsearcher "
					+ db.$957()
					+ " to Connection "
					+ c.$263()
					, 2);
			// The searcher is set before notify, so a thread waiting on c finds it when it wakes.
			c.$266(db);

			synchronized(c) {
				c.notify();
			}
			// Drops one free searcher when the queue is short but not empty, never below the
			// starting count.
			if(queueLevel != 0 && queueLevel < $270.$966()) {
				if(searchers.size() > $270.$1025()) {
					Log.
					log(tag()
							, "DBSearcher("
					+ ((($260) searchers.elementAt(0))
							.$957())
							+ ") has been deleted"
							,
							2);
					searchers.removeElementAt(0);
					searcherCount--;
					$198.
					$670("Number of searchers", String.valueOf(searcherCount));
				}
			}
		}
	}


	/**
	 * Queues a connection that waits for a searcher.
	 *
	 * @param c
	 * @return false if shut down or without searchers
	 */
	public synchronized boolean allocate($102 c)
	{
		// Refused once shutdown is requested, and after run() has stopped and zeroed the count.
		if(shutdown || searcherCount == 0) {
			return false;
		}

		pending.push(c);
		return true;
	}


	/**
	 * Puts a DBSearcher back into the pool.
	 */
	public void returnSearcher($260 searcher)
	{
		searchers.addElement(searcher);
	}

	private static String tag()
	{
		return "SearcherAllocator";
	}
}
