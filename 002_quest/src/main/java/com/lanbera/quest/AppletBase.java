package com.lanbera.quest;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
* Base class to implement QuestAgent's Apllet
*/

public abstract class AppletBase extends Applet implements ResourceLoader, AppHost
{
	/*
	** Attributes
	*/

	/**
	** The main SearchPanel delegate to pass Search UI events to
	*/
	protected SearchPanelBase searchPanel;

	/**
	** The helper interface to access search engine with methods used by scripts
	*/
	protected StringTable searchEngine;

	/**
	** The Button to launch search engine UI in separate frame
	*/
	protected Component launchButton;

	/**
	** The Frame to display search engine's user interface
	*/
	protected Frame frame;

	/**
	** The name of the Agent implemented by this Applet
	*/
	protected static final String APP_NAME = "Examplesoft QuestAgent";

	/**
	** The statusbar text
	*/
	protected String statusText = "";

	/**
	** The error message text
	*/
	protected String errorText = null;

	/**
	** The directory prefix of the last loaded collection file
	*/
	protected String basePath = "";

	/**
	** The index of the collection currently loaded into Search engine for client script
	*/
	protected int collectionIndex = 1;

	/**
	** Flag indicating if the Agent was auto-launched in external frame
	*/
	protected boolean autoLaunched = false;

	/*
	** Part of dynamic HTML support
	*/

	/**
	** Parameters to override applet tags
	*/
	private Properties params = null;

	/*
	** Life Cycle methods
	*/

	/**
	* Register this applet with the shared settings helper
	*/
	public AppletBase()
	{
		// Called from the constructor, so the helper is given this applet before init runs.
		ColorUtil.setApplet(this);
	}

	/**
	* Delegate to subclass to create the search agent
	*
	* @return             The new search agent
	*/
	protected abstract SearchPanelBase createPanel();

	/**
	* Create the search agent and check if it supports string table interface
	*/
	private SearchPanelBase initPanel()
	{
		// searchEngine is reset on every call. After launchFrame it refers to the panel in the
		// newest frame. It stays null when the panel does not implement StringTable, and every
		// script method then returns its empty result.
		SearchPanelBase panel = createPanel();
		if (panel instanceof StringTable)
			this.searchEngine = (StringTable)panel;
		else
			this.searchEngine = null;
		return panel;
	}

	/**
	* Like an agent this applet initialises itself into a working state
	*/
	public void init()
	{
		printAppletInfo();
		setLayout (new BorderLayout());

		// Load ExternalParamFile if specified
		String paramFile = getParameter ("ParamFile");
		// Keys from the parameter file are stored lower-cased, so lookupParameter matches them
		// regardless of case. They take precedence over applet tag parameters.
		if (paramFile != null)
		{
			Properties prop = new Properties();
			
			try (InputStream in = openResource (paramFile))
			{
				// searchPanel is still null here, so openResource skips its search-thread check.
				// If loading fails, params is still created, possibly empty, and lookups fall back
				// to the applet tags.
				prop.load (in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			params = new Properties ();
			Enumeration e = prop.keys ();
			while (e.hasMoreElements ())
			{
				String key = ((String)e.nextElement ());
				params.put (key.toLowerCase(), prop.get (key));
			}
		}

		// External mode shows only a launch button. In this mode searchPanel is never assigned;
		// the panel is built when a frame opens.
		String display_mode = lookupParameter ("DisplayMode");
		if (display_mode != null && display_mode.equalsIgnoreCase("external"))
		{
			String launch_button_img = lookupParameter ("geom.launch_button.image");
			if (launch_button_img != null)
			{
				// FlowLayout gives the image button its preferred size, while the plain Button
				// fills the centre.
				setLayout (new FlowLayout ());
				launchButton = new ImageButton (getCodeBase(), launch_button_img);
				add (launchButton);
			}
			else
			{
				launchButton = new Button ();
				add ("Center", launchButton);
				ColorUtil.applyGeometry (launchButton, "geom.launch_button");
			}

			launchButton.show (true);
			
			// Auto Launch Frame if requested
			if ((lookupParameter ("AutoLaunch", "no")).toLowerCase().equals ("yes"))
			{
				autoLaunched = true;
				launchFrame ();
			}
		}
		else
		{
			searchPanel = initPanel ();
			
			add ("Center", searchPanel);
			searchPanel.show (true);
		}
	}

	/**
	* Launch frame displaying search engine
	* This method can be called by scripts im html file
	*/
	public void launchFrame ()
	{
		// Each call builds a new frame and a new panel, and re-points searchEngine at that panel.
		// The previous frame reference is dropped.
		frame = new PanelFrame (initPanel ());
		ColorUtil.applyGeometry (frame, "geom.frame");
		frame.show (true);
	}

	/*
	** HTML Interface Methods
	*/

	/**
	* This is like getParameter with potential overrride for dynamic HTML support
	*/
	public String lookupParameter (String name, String default_value)
	{
		// Lookup order is the parameter file (lower-cased name), then the applet tag, then
		// default_value.
		if (params != null)
		{
			String param = params.getProperty (name.toLowerCase());
			if (param != null)
				return param;
		}

		String param = getParameter(name);
		return (param != null) ? param : default_value;
	}

	/**
	* getParameter with potential overrride for dynamic HTML support
	*/
	public String lookupParameter (String name)
	{
		return lookupParameter (name, null);
	}

	/**
	* This is like getParameter with a default value
	*/
	public String getParameter (String name, String default_value)
	{
	    return getParameter (name) != null ? getParameter (name) : default_value;
	}

	/*
	** User Interface Events
	*/

	/**
	* The custom button event handler
	*
	* @return   always false
   	*/
	public boolean handleEvent (Event evt)
	{
		boolean event_consumed = false;

		Object arg = evt.arg;
		int id = evt.id;

		// Launch the frame when the launch button is pressed
		if (evt.target == launchButton)
			switch (id)
			{
			case Event.ACTION_EVENT:
				launchFrame ();
				event_consumed = true;
				break;
			}

		// Force back custom status text set in showStatus
		showStatus (statusText);

		return false;
	}

	/**
	* Override Applet's showStatus to keep the status text
	* and to suppress it once an error message was shown
	*/
	public void showStatus (String text)
	{
		// Once errorText is set, every later status update is ignored. text must not be null.
		if (errorText != null)
			return;
		
		// Skip repeated text
		if (text.equals (statusText))
			return;

		statusText = text;
		super.showStatus (statusText);
	}

	/**
	* A method to print general information about the applet on startup
	*/
	public void printAppletInfo ()
	{
		System.out.println (APP_NAME);
		System.out.println ("Copyright (c) 1997-1999 Examplesoft. All rights reserved.");
		System.out.println ("http://www.examplesoft.example");

		// stl needs at least 12 characters, or getBytes throws. A matching value suppresses the
		// startup status notice.
		String stl = lookupParameter("stl");

		if (stl != null)
		{
			byte [] buffer = new byte [12];

			stl.getBytes (0, 12, buffer, 0);

			if (buffer[0] == (byte)'r' &&
				buffer[6] == (byte)'P' &&
				buffer[3] == (byte)'X' &&
				buffer[10] == (byte)'2')
			{
				return;
			}

		}

		showStatus ("Examplesoft QuestAgent (http://www.examplesoft.example)");
	}

	/*
	** Resource Interface Methods
	*/

    /**
    * Load resource from web server
    *
    * @param   name The name of the resource
    * @return       The resource's input stream
    * @throws IOException if resource cannot be loaded 
    */
	public synchronized InputStream openResource (String name) throws IOException
	{
		URL url = null;
		try
		{
			/**
			** Treat Quest Collection and Agent Files special
			*/
			if (name.endsWith(".que") || name.endsWith(".quest"))
			{
				// basePath keeps the collection's directory with its trailing slash, e.g.
				// "data/coll.que" gives "data/". A later plain resource "words.idx" then resolves
				// to codebase + "data/words.idx".
				int lastIndex = name.lastIndexOf("/");
				if (lastIndex == -1)
					basePath = "";
				else
					basePath = name.substring (0, lastIndex + 1);

				/**
				** Load them relative to the code base
				*/
				url = new URL (getCodeBase(), name);
			}
			else
			{
				/**
				** Check if resource is loaded by search thread, if not,
				** the thread was terminated - and break the thread
				*/
				if (searchPanel != null && Thread.currentThread() != searchPanel.getSearchThread() &&
					Thread.currentThread().getThreadGroup() != searchPanel.getSearchThread().getThreadGroup())
				{
					throw new IOException ("Search thread has been terminated.");
				}

				/**
				** Load plain resources relative to the base
				*/
				url = new URL (getCodeBase(), basePath + name);
			}
		}
		catch (MalformedURLException e)
		{
			// Converted so that callers handle a single exception type.
			throw new IOException (e.getMessage());
		}

		Exception exception = null;

		try
		{
			InputStream in = url.openStream();
			if (in == null)
				throw new IOException ("Input stream for " + name + " is null.");
			else
				return in;
		}
		catch (FileNotFoundException e)
		{
			// A missing file is rethrown without reportProblem, so the status bar is not frozen.
			// Other I/O, security and runtime failures call reportProblem first.
			exception = e;	// report yourself later
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			reportProblem();
			throw new IOException (e.getMessage());
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			reportProblem();
			throw new IOException (e.getMessage());
		}
		catch (IOException e)
		{
			exception = e;
		}

		if (exception != null)
		{
			if (!(exception instanceof FileNotFoundException))
				reportProblem();
			throw (IOException)exception;
		}

		throw new IOException ("Unknown error");
	}

    /**
    * Show a document relative to the document base in the given target
    */
	public void showDocument (String name, String target)
	{
		try {
		    // Resolved against the document base, while openResource uses the code base.
		    URL url = new URL(getDocumentBase(), name);
	            getAppletContext().showDocument(url, target);
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		}
	}

	/**
	* Show error message with explanations of how to resolve these problems
	*/
	public void reportProblem ()
	{
		String error = "Problem occurred. Check Java console or appropriate log file for detailes.";
		String details =
		"\nProblem in QuestAgent occured:\n" +
		"1) Index database or one of its components is missing.\n" +
		"   Check file names and directory paths.\n" +
		"or\n" +
		"2) Security exception was thrown by Netscape Communicator.\n" +
		"   This is a well known bug in Netscape Communicator 4.x which\n" +
		"   occurs on systems with JDK installed. Workaround is to unset\n" + 
		"   CLASSPATH environment variable and remove JDK (or JRE) from the\n" +
		"   system PATH.\n" +
		"If problem persist, please, fill out bug report form at\n" +
		"http://www.examplesoft.example/bugreport.html or\n" + 
		"contact support@examplesoft.example\n";
			// After this, showStatus ignores every call.
			errorText = error;
			showStatus (error);
	}

	/*
	** String Table Interface Methods
	*/

    /**
    * Process Search request
    */
	public int startSearch (String pattern)
	{
		if (searchEngine == null)
			return -1;
		return searchEngine.search (pattern);
	}

    /**
    * Get hit title
    */
	public String getHitTitle (int row)
	{
		if (searchEngine == null)
			return null;

		if (row >= searchEngine.getResultCount())
			return null;

		return searchEngine.getHitTitle(row);
	}

    /**
    * Get hit location
    */
	public String getHitLocation (int row)
	{
		if (searchEngine == null)
			return null;

		if (row >= searchEngine.getResultCount())
			return null;

		String prefixText = "prefix";
		// Collection 1 uses "prefix" when set; otherwise the key is "prefixN". For example,
		// collectionIndex 3 reads "prefix3", and a missing key adds "".
		if (collectionIndex != 1 || lookupParameter (prefixText) == null)
			prefixText += collectionIndex;
		return lookupParameter (prefixText, "") + searchEngine.getHitLocation(row);
	}

    /**
    * Get a field of a hit
    */
    public String getHitField (int row, String field)
	{
		if (searchEngine == null)
			return null;

		if (row >= searchEngine.getResultCount())
			return null;

        return searchEngine.getHitField (row, field);
	}

    /**
    * Load a specified collection
    */
	public void loadCollection (int index)
	{
		if (searchEngine == null)
			return;

		// Scripts pass 1-based indexes and the engine receives index - 1. collectionIndex is kept
		// for the prefix lookup.
		searchEngine.loadCollection (index - 1);
		collectionIndex = index;
	}

    /**
    * Get search results
    */
	public String getMessage()
	{
		if (searchEngine == null)
			return null;
		return searchEngine.getMessage();
	}

    /**
    * Show document with URL
    */
	public void showLocation (String key, String location)
	{
		if (searchEngine == null)
			return;

		searchEngine.showLocation (key, location);
	}

    /**
    * Limit the number of hits JavaScript code can receive from the search engine's core methods
    */
	public void setMaxHits (int hits)
	{
		if (searchEngine == null)
			return;

		searchEngine.setMaxHits (hits);
	}

	/**
    * Turn call backs to JavaScript code on or off
    */
	public void setUseCallbacks (boolean useCallbacks)
	{
		if (searchEngine == null)
			return;

		searchEngine.setUseCallbacks (useCallbacks);
	}
}
