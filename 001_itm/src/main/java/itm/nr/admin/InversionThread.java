package itm.nr.admin;

import itm.nr.catalog.CatalogState;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.invert.Inverter;
import itm.nr.invert.JavaInverter;
import itm.nr.util.ServerProperties;

/**
 * Runs one index build on its own thread. The status message, the two counts and the stop flag are
 * static, so they always describe the most recently constructed build. The constructor resets
 * them.
 */
public abstract class InversionThread
	extends java.lang.Thread
	implements FileListUser
{
	protected String	workName;
	protected String	baseName;

	protected static String	statusMessage	= "";

 	private static int		countFirst	= 0;
 	private static int		countSecond	= 0;

	private static boolean	stopRequested	= false;

	private Inverter			inverter;
	
	private java.lang.Thread	thread;
	
	private boolean activateOnSuccess;
	private boolean			started			= false;
	private boolean			completed		= false;
	private boolean			verbose		= false;
	private boolean			rebuild		= false;

	protected InversionThread (String name, boolean activateOnSuccess, boolean verbose)
	{
		this.baseName		= name;
		// workName starts as baseName. run may switch it to a temp name, and fail compares the two
		// to decide whether a work copy must be removed.
		this.workName		= name;
		this.activateOnSuccess	= activateOnSuccess;
		statusMessage	= "";
		stopRequested	= false;
		completed		= false;
		started		= false;
		countFirst		= 0;
		countSecond	= 0;
		this.verbose		= verbose;
		
		this.setPriority(itm.nr.util.Settings.INVERSION_PRIORITY);

		// Kept so requestStop, called from another thread, can halt this one.
		thread	= this;
	}



	protected void setRebuild (boolean rebuild)
	{
		this.rebuild = rebuild;
	}


	public void run ()
	{

		
		String	fileName;
		byte[]	data;
		String	misc;
		
		/*
			Check that this is to be a temporary
			index rather than the actual index.
		*/
		misc = DatabaseCatalog.getActiveName();

		// A temp build is used only when the name returned by DatabaseCatalog.getActiveName equals this build's name.
		// Otherwise the named index is built in place.
		if ( (misc != null) && (misc.equals (workName)) )
		{
			/*
				Obtain the name of the temp index.
			*/
			workName = DatabaseCatalog.prefix (workName);

			// The active index stays active: once copied back it is activated again, so that its
			// searchers are primed on the new files.
			activateOnSuccess = true;

			/*
				Obliterate names of dormants temp index.
			*/
			try
			{
				// Clears any leftover under the temp name before copying. Errors are ignored
				// because there may be nothing to clear.
				DatabaseCatalog.removeDatabase (workName);
				Scheduler. removeUser (workName);
			}
			catch (Exception e)
			{
			}

			/*
				Duplicate main index into new temp index
			*/
			try
			{
				DatabaseCatalog.copyDatabase (baseName, workName);
			}
			catch (java.io.IOException e)
			{
				/*
					A copy exception of the database is considered an error condition
				*/
				try
				{
					// A failed copy removes the partial temp index and returns before any state is
					// written for it.
					DatabaseCatalog.removeDatabase (workName);
					Scheduler. removeUser (workName);
				}
				catch (itm.nr.util.ItemNotFoundException ignored)
				{
					/*
						Forget it
					*/
				}
				
				statusMessage = "Unable to clone active database for build";
				
 				itm.nr.util.Log.log(logName(),statusMessage+": "+workName, 1);
 				
				return;
			}
		}

		try
		{
			/*
				Set the inversion state to RUNNING
			*/
			DatabaseCatalog.setState
				(
				workName,
				CatalogState.STATE_INDEXING
				);

			// The date passed at start is null; on success the same call receives the current
			// time.
			DatabaseCatalog.setDate (workName, null);
			DatabaseCatalog.setProgress (workName, countFirst, countSecond);
			DatabaseCatalog.setException (workName, "");
		}
		catch (java.lang.Exception e)
		{
			/*
						An error while saving the actual index.
			*/
				itm.nr.util.Log.log(logName(),e,"(1) while saving indexing info for database: "+workName);
				
				// When this setup fails, FAILED is recorded and the build ends there.
				statusMessage	= "Unable to init indexing thread";

			/*
				Set the inversion state to FAILED
			*/
			try
			{
				DatabaseCatalog.setState
					(
					workName,
					CatalogState.STATE_EDIT
					);
				
				DatabaseCatalog.setException(workName,statusMessage);
			}
			catch (java.lang.Exception ignored)
			{
				return;
			}

			fail ();
			return;
		}




		PathEnumerator pathEnumerator;

		pathEnumerator = new PathEnumerator ();

		boolean	invert;

		/*
			Process the file list
		*/
		try
		{
			// The base processFileList always returns true, so inversion runs unless an override
			// returns false.
			invert = processFileList ("FileList.lst");
		}
		catch (java.lang.Exception e)
		{
			misc	= "while processing the modification list";

			itm.nr.util.Log.log(logName(),e,misc);

			statusMessage	= "An error occurred " + misc;

			fail ();
			return;
		}


		if (invert)
		{
			inverter = new JavaInverter (rebuild, verbose);

			data	= new byte[4096];
			
			try
			{
				misc	= DatabaseCatalog.
			       		getPath (workName);

				// Null means no directory is registered for workName.
				if (misc == null)
				{
					java.io.IOException	exception;

					exception	= new java.io.IOException ("database directory missing");

 					itm.nr.util.Log.log(logName(),exception,"");

					statusMessage	= exception.toString ();

					fail ();
					return;
				}

				/*
					Write the whole shebang
				*/
				fileName = misc + '/';
				
				inverter.invert ( pathEnumerator, fileName );
			}
			catch (java.lang.OutOfMemoryError e)
			{
				misc	= "OutOfMemoryError";

 				itm.nr.util.Log.log(logName(),misc, 1);

				statusMessage = misc;

				fail ();

				return;
			}
			catch (java.lang.Exception e)
			{
				misc	= "general exception";

 				itm.nr.util.Log.log(logName(),misc, 2);

 				itm.nr.util.Log.log(logName(),e,"");

				statusMessage	= e.toString ();

				fail ();
				return;
			}
		}

		/*
			Everything went smooth, set the index state to COMPLETED
		*/
		synchronized (this)
		{
			// requestStop holds this lock while it fails and halts the build, so a build it
			// stopped writes and activates nothing, and a later stop finds it complete.
			if (stopRequested)
			{
				return;
			}
			completed = true;
		}

		// A stop request from here on finds the build complete and leaves the flag unset.
		if (stopRequested == false)
		{
			/*
				Finished building new db
			*/
			if (statusMessage.length() > 0)
			{
 				// A message left by an earlier error, such as a field status an update could not
 				// read, is only logged; the build still counts as complete.
 				itm.nr.util.Log.log(logName(),"Due to exception: " + statusMessage, 2);
			}

 			itm.nr.util.Log.log(logName(),"Indexing completed on " + workName, 0);

			misc	= "COMPLETE";

			try
			{
				DatabaseCatalog.setDate (workName, new java.util.Date ());
			}
			catch (java.io.IOException e)
			{
			}

			try
			{
				DatabaseCatalog.setState
					(
					workName,
					CatalogState.STATE_INACTIVE
					);
				
				DatabaseCatalog.setBuildType( workName, ServerProperties.getBuildType() );

				DatabaseCatalog.setFieldStatus( workName, rebuild );
			}
			catch (java.lang.Exception e)
			{
 				itm.nr.util.Log.log(logName(),e,"while setting database "+workName+" to "+misc+" state");
			}
		}

		activateIfRequested();
	}



	/**
	 * Synchronized with the completion in run: a complete build is left as it is; otherwise the flag
	 * is set, and the build failed and halted before run can complete it.
	 */
	public synchronized void requestStop ()
	{
		/*
			Is the thread already finished?
		*/
		if (completed)
		{
			return;
		}

		stopRequested	= true;

		/*
			Mark ourselves can be terminated
		*/
		if (inverter != null)
		{
			// The inverter is told to stop before this thread is halted.
			inverter.stop ();
		}

		statusMessage	= "Indexing terminated by user";

 		itm.nr.util.Log.log(logName(),statusMessage, 0);

		fail ();

		thread.stop ();

	}



	/**
	 * Synchronized with setCounts so both values come from the same update.
	 */
	public static synchronized void copyCounts
		(
		itm.nr.util.Progress firstCount,
		itm.nr.util.Progress secondCount
		)
	{
		firstCount.value	= InversionThread.countFirst;
		secondCount.value	= InversionThread.countSecond;
	}

	 

	/**
	 * Only null gets the fallback text; an empty message is returned unchanged.
	 */
	public static synchronized java.lang.String getMessage ()	{
		if (statusMessage == null){
			
			return "Exception occured: no detail message";
		}						
		return statusMessage;
	}



	public static synchronized void setCounts( int firstCount, int secondCount ){	  
		InversionThread.countFirst			=	firstCount;
		InversionThread.countSecond		=	secondCount;
	}




	/**
	 * Activation needs both the flag (the constructor's, or set by run for the active index) and a
	 * true result from DatabaseCatalog.activate. Errors are
	 * logged, not rethrown, and inversionFinished runs in every case.
	 */
	protected void activateIfRequested ()
        {
		if (activateOnSuccess){
	      
			try{					
				if ( DatabaseCatalog.activate( workName ) ){
			        
					itm.nr.search.SearchState.getInstance().	activate( workName );
				}
			}
			catch (itm.nr.util.ItemNotFoundException e){
 				itm.nr.util.Log.log(logName(),e,"while activating database");
			}
			catch (java.io.IOException e){
 				itm.nr.util.Log.log(logName(),e,"while activating database");
			}							
		}

		itm.nr.util.CommonUtils.	inversionFinished ();
	}		



	/**
	 * Records FAILED with the current counts and message, then drops a temp copy if one was in
	 * use.
	 */
	protected void fail()
        {	    
		//try to set index state to FAILED
		try{
			DatabaseCatalog.setState( workName, CatalogState.STATE_EDIT );
			DatabaseCatalog.setProgress( workName, countFirst, countSecond);
			DatabaseCatalog.setException( workName, statusMessage );
		}
		catch (Exception e){
 			itm.nr.util.Log.log(logName(), e, " while saving indexing info for database: " + workName );
		}
		
		// Only a temp build has workName differing from baseName.
		if( !workName.equals( baseName ) ) {

			String removemsg = baseName+"'s temp "+workName+" failed to build so left it alone.";

 			itm.nr.util.Log.log(logName(),removemsg, 1);

			/*
				As the indexing failed, we don't really care about the 
				incompletely formed indes.						
			*/
			try{
			
				DatabaseCatalog.removeDatabase( workName );
				Scheduler.removeUser( workName );
			}
			catch( itm.nr.util.ItemNotFoundException e ) {
				/* forget it */				
			}
		}
			
		// With the inverter cleared, a later requestStop skips the inverter call.
		inverter = null;

		itm.nr.util.CommonUtils.	inversionFinished( );

	}



	/**
	 * The base version hands the list file to IndexAdmin.rewriteList and always returns true.
	 */
	protected boolean processFileList ( String name )
		throws java.io.IOException, 
	       java.io.FileNotFoundException, 
	       itm.nr.util.ItemNotFoundException
	{
		IndexAdmin.rewriteList( workName, name );
		return true;
	}

	private static String logName () {
		return "InversionThread";
	}


}
