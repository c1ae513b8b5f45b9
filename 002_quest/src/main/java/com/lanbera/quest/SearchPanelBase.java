package com.lanbera.quest;

import java.awt.Label;
import java.awt.Panel;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
*
* Search agent UI
* 
* Delegate to translate UI actions into generic search requests
*/

public abstract class SearchPanelBase extends Panel
{
	/**
	** User preferences
	*/
	protected AppHost settings;

	/**
	** The helper to access web server
	*/
	protected ResourceLoader loader;

	/**
	** Search Data
	*/
	private SearchIndex index;
	private Searcher search;

	/**
	** Multiple Collection Support
	*/
	private Vector collectionFiles = new Vector();
	private Vector collectionPrefixes = new Vector();
	private Vector collectionDescriptions = new Vector();
	private int currentCollection = -1;

	/**
	** The currently active search thread
	*/
	private Thread searchThread = null;

	/**
	** Start time measuremets
	*/
	private long startTime;
	private boolean showClock = false;

	/**
	** Time estimation information
	*/
	private long estimatedTime;

	/**
	** Expose searching activity
	*/
	protected Label statusLabel = new Label();

	protected static final String TECH_NOTICE = " Search Technology provided by Examplesoft.";
	protected static final String UNREGISTERED_NOTICE = " (Unregistered)";

	// Text label helper
	protected TextLabel descriptionLabel = new TextLabel();

	/**
	** State flags
	*/
	protected boolean descriptionVisible = true;
	protected boolean securityFailed = false;
	protected boolean ready = false;

	/**
	** Layout used by the UI
	*/
	int layout = LAYOUT_SIMPLE;
	static final int LAYOUT_SIMPLE = 1;
	static final int LAYOUT_DETAILED = 2;

	/**
    * Read collection settings and preload engine classes
    */
	protected SearchPanelBase (ResourceLoader loader, AppHost settings)
	{
		this.loader = loader;
		this.settings = settings;

		// Read index files for all collections.

		int i = 1;
		// The first collection comes from "indexfile", or from "indexfile1" if that is missing.
		// The following ones come from "indexfile2", "indexfile3" and so on. The scan stops at the
		// first gap: indexfile, indexfile2 and indexfile4 give two collections.
		while (true)
		{
			String text = "indexfile";

			if (i == 1)
			{
				String value = getSetting(text);
				if (value != null)
				{
					this.collectionFiles.addElement(value);
					i++;
					continue;
				}
			}

			text += i;

			String value = getSetting(text);
			if (value == null)
				break;

			this.collectionFiles.addElement(value);
			i++;
		}

		int maxCount = this.collectionFiles.size();

		// At least one collection is required, or construction fails.
		if (maxCount == 0)
			throw new IllegalArgumentException("Property 'indexfile' is missing.");

		// Read collection prefixes.

		for (i = 1; i <= getCollectionCount(); i++)

		{
			String text = "prefix";

			if (i == 1)
			{
				String value = getSetting(text);
				if (value != null)
				{
					this.collectionPrefixes.addElement(value);
					continue;
				}
			}

			text += i;

			String pref = getSetting(text);
			if (pref != null)
				this.collectionPrefixes.addElement(pref);
			else
				this.collectionPrefixes.addElement("");
		}

		// Read collection descriptions.

		for (i = 1; i <= getCollectionCount(); i++)

		{
			String text = "indexdescription";

			// The first description comes from "indexdescription", then "indexdescription1". A
			// missing description becomes "Collection N".
			String desc = getSetting((i == 1 ? text : text + i));
			if (i == 1 && desc == null)
			{
				desc = getSetting(text + i);
				if (desc != null)
				{
					this.collectionDescriptions.addElement(desc);
					continue;
				}
			}
			if (desc == null)
				desc = "Collection " + i;

			this.collectionDescriptions.addElement(desc);
		}

		if (getSetting("clock") != null)
			this.showClock = true;

		// A non-numeric layout leaves the default of 1.
		try
			{ this.layout = Integer.parseInt(getSetting("layout", "1")); }
		catch (NumberFormatException e)
			{}

		if (this.isUnregistered())
		{
			this.statusLabel.setText(TECH_NOTICE);
		}


		// Make sure engine classes are loaded before searching starts

		ColorUtil.defaults.put("geom.stl", ";;;;;10;;;;");
		ColorUtil.defaults.put("geom.description", ";;;;;10;;;;");

		this.descriptionLabel.setMinLines(3);

		// These calls pass null or dummy values, so each constructor and static method must accept
		// them without throwing, or the panel cannot be built.
		new com.lanbera.quest.ResultSet();
		new com.lanbera.quest.SearchWorker(null, null); 
		new com.lanbera.quest.FetchTask(null, null);
		new com.lanbera.quest.Searcher();
		new com.lanbera.quest.CombinedResults(null, null);
		new com.lanbera.quest.MergedSource(null, null);
		new com.lanbera.quest.ComplementSource(null, 0L);
		new com.lanbera.quest.RecordStoreEnumerator(null);
		com.lanbera.quest.Encoder.encode("a");
		new com.lanbera.quest.TernaryTree();
		com.lanbera.quest.DataTypeFactory.createNamedDataType(1, "a");
		new com.lanbera.quest.ResultQueue(null);
	}

	/**
	** Return true unless the 'stl' setting holds a valid key
	*/
	protected boolean isUnregistered ()
	{
		// stl needs at least 12 characters, or getBytes throws.
		String stl = getSetting("stl");

		if (stl != null)
		{
			byte [] buffer = new byte [12];

			stl.getBytes (0, 12, buffer, 0);

			if (buffer[2] == (byte)'5' &&
				buffer[6] == (byte)'P' &&
				buffer[9] == (byte)'9' &&
				buffer[10] == (byte)'2' &&
				buffer[8] == (byte)'a' &&
				buffer[5] == (byte)'t')
			{
				return false;
			}
		}

		return true;
	}

	// Helper for getSetting sub.

	protected String getSetting(String setting)
		{ return this.getSetting(setting, null); }

	protected String getSetting(String setting, String defaultValue)
		{ return this.settings.lookupParameter(setting, defaultValue); }

	/**
	* Create a Query object that the Search Panel want to run.
	* Returns null if there is nothing to search for.
	*/

	protected abstract ResultSet createQuery()
		throws FormatException;

	// Issue warning/error message to the screen.

	protected abstract void showError(String message);

	// Get currently selected collection.

	protected abstract int getSelectedCollection();

	// Called after a collection was opened.

	protected abstract void onCollectionOpened(int coll);

	protected abstract void onSearchStarting();

	protected abstract void onSearchFinished();

	protected abstract void onSearchDone(Enumeration hits, Exception error);

	protected Searcher getSearch()
	{
		return this.search;
	}

	protected SearchIndex getIndex()
	{
		return this.index;
	}

	protected void onSecurityError()
	{
		this.settings.reportProblem();
	}

	// Helper to apply prefix to string.

	protected String applyPrefix(String text)
	{
		if (this.currentCollection < 0)
			return text;

		Object pf = this.collectionPrefixes.elementAt(this.currentCollection);
		if (!(pf instanceof String))
			return text;

		return ((String)pf) + text;
	}

	// Load index file from resource loader.

	protected synchronized void loadIndex(String fileName)
		throws Exception
	{
		// If opening or reading throws, index stays null while search keeps the previous Searcher.
		this.index = null;

		DataInputStream dataStream = new DataInputStream(this.loader.openResource(fileName));

		this.index = new SearchIndex(this.loader);
		try
		{
			this.index.readFrom(dataStream);
		}
		finally
		{
			dataStream.close();
		}

		this.search = new Searcher(this.index, this.loader);
		
		// Update the notice shown in the status label.
		if (!this.isUnregistered())
			this.statusLabel.setText("");
		else
		if (this.index.getEndTime() > 0)
			this.statusLabel.setText(TECH_NOTICE + UNREGISTERED_NOTICE);
		else
			this.statusLabel.setText(TECH_NOTICE);
	}

	// Called when a search thread has finished.

	synchronized void finishSearch(Enumeration hits, Exception error)
	{
		System.out.flush();
		if (error != null)
			error.printStackTrace();

		// Results from a stopped or superseded thread are dropped, though errors are still
		// printed.
		if (Thread.currentThread() != this.searchThread)
			return;

		long endTime = System.currentTimeMillis();
		this.searchThread = null;

		System.out.flush();
		double elapsed = 0;
		if (this.showClock)
			elapsed = (double)(endTime - this.startTime) / 1000.0;
		System.out.flush();

		// The max score of this search sets the scale for computePercent on the next one.
		this.updateEstimate(this.search.getMaxScore());
		this.onSearchDone(hits, error);
	}

	// Get current search-thread.

	protected synchronized Thread getSearchThread()
	{
		return this.searchThread;
	}

	// Helper sub which replaces first occurrence of
	// string 'before' with 'after', in 'text'.

	protected String replaceFirst(String text, String before, String after)
	{

		int pos = text.indexOf(before);
		if (pos == -1)
			return text;

		StringBuffer buf = new StringBuffer();
		buf.append(text.substring(0, pos));

		buf.append(after);
		String remaining = text.substring(pos + before.length());

		buf.append(remaining);

		return buf.toString();
	}

	// Open the selected collection if it changed.

	protected synchronized void selectCollection()
	{
		// With a single collection, the selection UI is never consulted and the collection is
		// opened once.
		if (this.collectionFiles.size() == 1)
		{
			if (this.currentCollection == 0)
				return;
			this.openCollection(0);
			return;
		}

		int newCollection = this.getSelectedCollection();
		if (newCollection == this.currentCollection)
			return;
		this.openCollection(newCollection);
	}

	/**
	* Open specified collection and report errors
	*/

	protected synchronized void openCollection(int coll)
	{
		if (coll == this.currentCollection)
			return;
		// coll is 0-based, while the setting names are 1-based. For example, coll 0 reads
		// "collection1.query.AndWord".
		String indexFile = (String)this.collectionFiles.elementAt(coll);

		try
		{
			this.loadIndex(indexFile);

			// Apply per-collection query options.

			String prefName = "collection" + (1 + coll) + ".query";
			String prop;

			prop = getSetting(prefName + ".AllowFieldPatching");
			if (prop != null)
			{
				// Any value other than "false" in any case enables the option. The same rule
				// applies to the three options below.
				if (prop.equalsIgnoreCase("false"))
					this.search.setFieldSyntaxEnabled(false);
				else
					this.search.setFieldSyntaxEnabled(true);
			}

			prop = getSetting(prefName + ".IgnoreTrailingDot");
			if (prop != null)
			{
				if (prop.equalsIgnoreCase("false"))
					this.search.setTrailingDotAllowed(false);
				else
					this.search.setTrailingDotAllowed(true);
			}

			prop = getSetting(prefName + ".AllowSpacesInWord");
			if (prop != null)
			{
				if (prop.equalsIgnoreCase("false"))
					this.search.setWhitespaceSignificant(false);
				else
					this.search.setWhitespaceSignificant(true);
			}

			prop = getSetting(prefName + ".AllowParenthesis");
			if (prop != null)
			{
				if (prop.equalsIgnoreCase("false"))
					this.search.setParenthesesEnabled(false);
				else
					this.search.setParenthesesEnabled(true);
			}

			prop = getSetting(prefName + ".MemSavingsStartLevel");
			if (prop != null)
			{
				long val = 0;
				// A non-numeric value sets the threshold to 0.
				try { val = Long.parseLong(prop); } catch (NumberFormatException e) {}
				this.search.setLargeIndexThreshold(val);
			}

			prop = getSetting(prefName + ".AndWord");
			if (prop != null)
				this.search.setAndKeyword(prop);

			prop = getSetting(prefName + ".OrWord");
			if (prop != null)
				this.search.setOrKeyword(prop);

			prop = getSetting(prefName + ".NotWord");
			if (prop != null)
				this.search.setNotKeyword(prop);

			prop = getSetting(prefName + ".SortBy");
			if (prop != null)
			{
				// "weight" and "relevance" clear the sort field.
				if (prop.equals("weight") || prop.equals("relevance"))
					prop = null;
				this.search.setSortField(prop);
			}

			this.onCollectionOpened(coll);

			// Set only after onCollectionOpened returns, so a failed open is retried on the next
			// search.
			this.currentCollection = coll;
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			// A security failure is absorbed, and currentCollection is left unchanged.
			this.securityFailed = true;
			this.onSecurityError();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.showError("Failed to open collection: " + indexFile);
			// Other failures escape as RuntimeException. From runSearch they leave through
			// selectCollection, outside its try block.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	* Return the number of provided collections.
	*/

	protected int getCollectionCount()
	{
		return this.collectionFiles.size();
	}

	/**
	* Return string descriptions for collections, in order.
	*/

	protected Enumeration getDescriptions()
	{
		return this.collectionDescriptions.elements();
	}

	/**
	* Start a search asynchronously.
	*/

	synchronized void runSearch()
	{
		System.gc();

		this.startTime = System.currentTimeMillis();

		// With several collections, the selection is re-checked before every search.
		if (this.currentCollection == -1 || this.collectionFiles.size() > 1)
			this.selectCollection();

		try
		{
			ResultSet query = this.createQuery();

			if (query == null)
				return;

			if (this.showClock)
			{
			}

			this.onSearchStarting();

			// The thread is recorded before it starts, so its call to finishSearch matches
			// searchThread.
			this.searchThread = new Thread(new FetchTask(this, query));
			this.searchThread.start();
		}
		catch (Exception e)
		{
			this.onSearchDone(null, e);
		}
	}

	/**
	* Stop the running search.
	*/

	synchronized void stopSearch()
	{
		// Clearing the reference only makes finishSearch drop that thread's results; the thread
		// itself keeps running. Callers waiting for the search to end are woken.
		this.searchThread = null;
		this.notifyAll();

		this.onSearchFinished();
	}

	/**
	* Note a representative search time for a particular max-score.
	*/

	protected void updateEstimate(long maxScore)
	{
		// estimatedTime is maxScore * e^0.05, about 1.051 times: 1000 gives 1051. A maxScore of 0
		// gives 0.
		this.estimatedTime = (new Double
			(Math.exp(Math.log((double)maxScore) + 0.05))).longValue();
	}

	/**
	* Return a value between 1 and 100;
	* 1 means that we're starting up, and 100 means that we're close to done.
	*/

	protected int computePercent(long maxScore)
	{
		// For example, 525 * 100 / 1051 gives 49. A zero estimate yields Infinity or NaN, and the
		// clamping below turns these into 100 or 1.
		int percent = (new Double((double)maxScore * 100.0 / this.estimatedTime))
			.intValue();

		if (percent <= 0)
			percent = 1;
		else
		if (percent > 100)
			percent = 100;

		return percent;

	}

}
