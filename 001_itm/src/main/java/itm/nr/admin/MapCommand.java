package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ConfigFile;

/**
 * Map and extension state is static and shared by all instances. A writer is opened, filled and
 * saved; closing it discards unsaved entries.
 */
public class MapCommand
	extends CommandGroup
	{

private static String
	mapDbName;

private static ConfigFile
	mapCache;

private static ConfigFile
	mapWriter;

private static ConfigFile
	extWriter;

private static final String
	MAP_FILE_NAME	= "FileMap.lst";
private static String mapPath;
private static String extPath;
protected static void openMapWriter
	(
	java.lang.String	databaseDir
	)
	throws
		java.io.IOException
	{
	// Closing first drops any unsaved mappings from an earlier open.
	closeMapWriter ();
	/*
		The database directory might not exist yet; the
		map file itself is only written by saveMap.
	*/
	mapPath			= databaseDir + '/' + MAP_FILE_NAME;
	mapCache			= null;
	mapDbName			= null;
	// Clearing the cached lookup map makes the next findMapping reload it from the file.
	mapWriter			= null;

	/**
	* To try and catch this BEFORE we create the new
	* map file, we create (temporarily) a java file
	* instance.
	* Apparently you can create a file obj even if it can't
	* be written to.
	* You are allowed to create a map file, and then have
	* an exception when validate tries to use it.  Yuck.
	*/
	java.io.File	f;
	f	= new java.io.File (mapPath);

	// A missing file passes; an existing read-only file is rejected before any entries are
	// collected.
	if	( f.exists () )
		{
		if ( !f.canWrite () )
			{
			throw new java.io.IOException ();
			}
		}

	mapCache = new ConfigFile ();

	}




protected static void addMapping
	(
	java.lang.String	fileID,
	java.lang.String	fileName
	)
	throws
		java.io.IOException
	{

	if	(
		mapCache == null
	)
		{
		/*
			Attempt to use mapping before open has been called.
		*/
		throw new java.io.IOException ();
		}

	/*
		At this time we don't check to see if the
		mapping already exists.
	*/

	/*
		Convert backslash separators to Unix style.
	*/
	String	unixName;

	// Only the value is converted. For example, "docs\a.txt" becomes "docs/a.txt", while fileID is
	// stored as given.
	unixName	= fileName.replace ('\\','/');

	mapCache.put (
		fileID,
		unixName
		);
	}




/**
 * Only the cache is dropped. mapPath is kept, but saveMap throws until the next open.
 */
public static void closeMapWriter ()
	{

	/*
		Forget the map.
		Someone else calling this might get confused and want to continue
		mapping.
	*/
	mapCache	= null;

	return;
	}




protected static void saveMap ()
	throws
		java.io.IOException
	{
	if	(
		mapCache == null
	)
		{
		throw new java.io.IOException ();
		}

	// Writes to the path fixed at open time, whatever database is looked up meanwhile.
	mapCache.save
		(
		mapPath,
		""
		);
	// A lookup map read before the save is stale; the next findMapping reloads it.
	mapDbName	= null;

	}




/**
 * While a lookup map is cached for dbID, it is returned. Otherwise a fresh map is read and
 * cached for dbID.
 */
protected ConfigFile loadMap ( String dbID )
	throws java.io.IOException
	{
	if( mapDbName != null && mapWriter != null && mapDbName.equals( dbID ) )
		{
		return mapWriter;
		}

	ConfigFile loadMap = new ConfigFile ();

	loadMap.load( DatabaseCatalog.getPath(dbID) + "/"+MAP_FILE_NAME );

	mapWriter = loadMap;
	mapDbName = dbID;

	return loadMap;

	}




/**
 * Whether path, with its ".." segments resolved, lies inside the mapped directory dir.
 */
static boolean isInside ( String path, String dir )
	{
	return new java.io.File( path ).toPath().toAbsolutePath().normalize().startsWith(
		new java.io.File( dir ).toPath().toAbsolutePath().normalize() );
	}




public static java.util.Vector  findMapping( String dbID, String loc )
	throws java.io.IOException
	{
	// The map is reloaded when nothing is cached or the cache belongs to another dbID.
	if( mapDbName == null || mapWriter == null || !mapDbName.equals( dbID ) ){
		mapWriter = new ConfigFile ();
		mapDbName = null;

		String	mapFilePath	= DatabaseCatalog.getPath(dbID) + '/' + MAP_FILE_NAME;

		mapWriter.load( mapFilePath );

		mapDbName = dbID;

		}

	java.lang.String	mappingExpression			= null;
	java.lang.String	currentBestMappingExpression	= null;
	java.lang.String	bestMappingKey				= null;
	java.util.Enumeration	mappingIterator;
	java.util.Vector	foundMaping					= new java.util.Vector ();
	// Starting at -1 lets a matching key of any length win first.
	int mappedLength						= -1;

	mappingIterator	= mapWriter.propertyNames ();

	/*
		Pick the longest mapping expression that prefixes the location.
	*/
	while ( mappingIterator.hasMoreElements () )
		{
		mappingExpression	= (java.lang.String) mappingIterator.nextElement ();

		// For loc "/data/docs/a.txt", keys "/data" and "/data/docs" both match and "/data/docs"
		// wins. On a tie, the key enumerated first stays.
		if( loc.startsWith( mappingExpression ) && mappingExpression.length() > mappedLength )
			{
				mappedLength = mappingExpression.length();

				currentBestMappingExpression = mapWriter.getProperty( mappingExpression );

				bestMappingKey = mappingExpression;
			}
		}

	// The result holds the key at 0 and its mapped path at 1, or is empty when no key prefixes
	// loc.
	if( currentBestMappingExpression != null ){
		foundMaping.insertElementAt( bestMappingKey, 0 );
		foundMaping.insertElementAt( currentBestMappingExpression, 1 );
		}

	return foundMaping;
	}




public static ConfigFile loadExt ( java.lang.String dbID )
	throws
		java.io.IOException,
		itm.nr.util.ItemNotFoundException
	{
	ConfigFile exts = new ConfigFile ();

	java.lang.String	baseDir;
	baseDir			= DatabaseCatalog.	getPath ( dbID );

	// A null directory means the database is unknown.
	if	( baseDir == null )
		{
		throw new itm.nr.util.ItemNotFoundException ();
		}

	exts.load( baseDir+'/'+"Ext.lst" );

	return exts;
	}




/**
 * Reads the given properties file.
 */
protected static ConfigFile loadProperties ( java.lang.String fileName )
	throws
		java.io.IOException
	{
	ConfigFile properties = new ConfigFile ();

	properties.load( fileName );

	return properties;
	}




/**
 * Reads the given file and prints each key followed by its path in quotes.
 */
protected void listMap
	(
	java.lang.String	fileName
	)
	throws
		java.io.IOException
	{
	ConfigFile	mapReader;
	mapReader	= new ConfigFile ();

	mapReader.load( fileName );

	java.util.Enumeration	mappingIterator;
	java.lang.String	mappingExpression;
	java.lang.String	mappedPath;

	mappingIterator	= mapReader.propertyNames ();

	while
		( mappingIterator.hasMoreElements () )
		{
		mappingExpression	= (java.lang.String) mappingIterator.nextElement ();

		mappedPath			= mapReader.getProperty( mappingExpression );

		replyLine(
			mappingExpression
			+
			" \"" +
			mappedPath +
			"\""
			);
		}
	}




protected static void openExtWriter
	(
	java.lang.String	databaseDir
	)
	throws
		java.io.IOException
	{
	// Same pattern as openMapWriter: drop unsaved entries, then reject an existing read-only file.
	closeExtWriter ();
	/*
		The database directory might not exist yet; the
		extensions file itself is only written by saveExt,
		which rejects an empty set.
	*/
	extPath			= databaseDir + '/' + "Ext.lst";
	extWriter			= null;

	/**
	* To try and catch this BEFORE we create the new
	* extensions file, we create (temporarily) a java file
	* instance.
	* Apparently you can create a file obj even if it can't
	* be written to.
	* You are allowed to create an extensions file, and then have
	* an exception when validate tries to use it.  Yuck.
	*/
	java.io.File	f;
	f	= new java.io.File (extPath);

	if	( f.exists () )
		{
		if ( !f.canWrite () )
			{
			throw new java.io.IOException ();
			}
		}

	extWriter = new ConfigFile ();
	}




/**
 * Maps an extension name to its ID. Throws if openExtWriter has not been called.
 */
protected static void addExt
	(
	java.lang.String	eName,
	java.lang.String	eID
	)
	throws
		java.io.IOException
	{
	if	(
		extWriter == null
	)
		{
		/*
			Attempt to use mapping before open has been called.
		*/
		throw new java.io.IOException ();
		}

	extWriter.put (
		eName,
		eID
		);
	}




/**
 * Unsaved extensions are discarded, and saveExt throws until the next open.
 */
public static void closeExtWriter ()
	{
	/*
		Forget the map.
		Someone else calling this might get confused and want to continue
		mapping.
	*/
	extWriter	= null;

	}




/**
 * Nothing makes backups of the map or extension files, so there are none to remove.
 */
public static void clearBackups ()
	{
	}




protected static void saveExt ()
	throws
		java.io.IOException
	{
	if	(
		extWriter == null
	)
		{
		throw new java.io.IOException ();
		}

	// Because an empty set is rejected, no empty Ext.lst is written and any existing file stays as
	// it was.
	if (extWriter.size() == 0)
		{
		/**
		* An empty extension set is rejected.
		*/
		throw new java.io.IOException ();
		}

	extWriter.save
		(
		extPath,
		""
		);

	}





public MapCommand
	(
	java.io.PrintStream	icm
	)
	{
	super ( icm );



	handlers = new java.util.Hashtable ();

	handlers.put
		(
		"GET_MAP",
		new ListMapCommand ( icm )
		);

	handlers.put
		(
		"NEW_MAP",
		new MapFileCommand ( icm )
		);

	handlers.put
		(
		"SAVE_MAP",
		new SaveMapCommand ( icm )
		);

	handlers.put
		(
		"SET_MAP",
		new SetMapCommand ( icm )
		);

	handlers.put
		(
		"VALIDATE",
		new FetchUrlCommand ( icm )
		);


	handlers.put
		(
		"LIST",
		new UrlListCommand ( icm )
		);

	handlers.put
		(
		"GET_DEFAULT_EXT",
		new LoadExtensionsCommand ( icm )
		);

	handlers.put
		(
		"GET_EXT",
		new ExtensionsHandler ( icm )
		);

	handlers.put
		(
		"GET_PARSERS",
		new ListParsersCommand ( icm )
		);

	handlers.put
		(
		"NEW_EXT",
		new ExtensionsFileCommand ( icm )
		);

	handlers.put
		(
		"SAVE_EXT",
		new SaveExtensionsCommand ( icm )
		);

	handlers.put
		(
		"SET_EXT",
		new SetParserCommand ( icm )
		);

	handlers.put
		(
		"GET_PROPERTIES",
		new FilePropertiesHandler ( icm )
		);

	}




/**
 * This constructor registers no subcommands.
 */
public MapCommand ( java.io.PrintStream icm, int junk )
	{
	super ( icm );
	}

}
