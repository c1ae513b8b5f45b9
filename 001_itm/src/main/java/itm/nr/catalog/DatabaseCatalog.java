package itm.nr.catalog;

import itm.nr.util.ConfigFile;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The database catalog is first a set of methods for storing and retrieving
 * database state information. The state information is stored in a global
 * database catalog which lists each database and its directory path.
 */
public class DatabaseCatalog implements CatalogState {
  
  public static final String PREFIX = CatalogState.PREFIX;
  private static final String DATABASE_DIR = "database";
  private static final String CATALOG_FILE = "db.cat";
  
  private static ConfigFile catalog = new ConfigFile();
  
  /**
  * Tries to load the catalog. If there isn't one, it tries to create one.
  */
  static {
    try {
      catalog.load(DATABASE_DIR + '/' + CATALOG_FILE);
    }
    catch (IOException e) {
      // An unreadable or missing catalog is replaced by an empty one on disk, which also creates
      // the database directory if needed.
      saveCatalog();
    }
  }
  
  /**
   * Adds the data for the database specified to the catalog.
   */
  public static void addDatabase (String name) throws IOException {
    name = name.trim();
    
    // Adding a name that is already catalogued does nothing and keeps the existing directory. The
    // name was trimmed first, so " db " matches "db".
    if (getPath(name) != null) { // db already in catalog
      return;
    }
    
    String path = directoryPath(name);
    
    // The directory and its files are created before the catalog entry is added, so an exception
    // from create leaves the catalog unchanged.
    DatabaseInfo.create(path);
    
    catalog.put(name, path);
    
    saveCatalog();
  }
  
  /**
   * Copies the database specified on the first argument to a
   * new directory with the name specified on the second.
   */
  public static void copyDatabase (String name, String newName) throws IOException {
    newName = newName.trim();
    
    String oldPath = getPath(name);
    String newPath = directoryPath(newName);
    
    DatabaseInfo.copyContents(name, newName, oldPath, newPath);
    
    // The new entry is registered only after every file was copied; copyContents also makes sure
    // the copy is not left in the active state.
    catalog.put(newName, newPath);
    
    saveCatalog();
  }
  
  /**
   * Removes all data associated with the specified database
   * from the catalog.
   */
  public static void removeDatabase (String name) throws ItemNotFoundException {
    String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    // The files are deleted before the entry leaves the catalog, and the catalog is saved last.
    DatabaseInfo.removeDirectory(path);
    
    catalog.remove(name);
    
    saveCatalog();
  }
  
  /**
   * Replaces the specified database by a copy of the temporary one,
   * then removes the temporary database.
   */
  public static void replaceDb (String name, String tempName) throws IOException, ItemNotFoundException {
    try {
      setState(name, STATE_INACTIVE);
      removeDatabase(name);
    }
    catch (ItemNotFoundException e) {
      // the database isn't in the catalog yet
    }
    
    copyDatabase(tempName, name);
    
    removeDatabase(tempName);
  }
  
  /**
   * Releases the specified database. The catalog keeps nothing open
   * for a database, so there is nothing to release.
   */
  public static void release (String name) {
  }
  
  /**
   * Clears the index of the specified database.
   */
  public static void clearDatabase (String name) throws IOException, ItemNotFoundException {
	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    DatabaseInfo.clearIndex(path);
  }
  
  /**
   * Removes existing index from a database, and sets the UPDATE_VERSION
   * to the previous version (at least 1) plus one.
   */
   public static void incrementUpdateVersion (String name) throws IOException, ItemNotFoundException {
   	String path = getPath(name);
	   if (path == null) {
        throw new ItemNotFoundException();
	   }
	   // The version must be read before clearIndex, which resets it to "0". A stored "3" becomes
	   // "4"; "0" or a negative value is raised to 1 and becomes "2". A non-numeric value makes
	   // parseInt throw NumberFormatException.
	   String version = DatabaseInfo.getUpdateVersion(path);
	   DatabaseInfo.clearIndex(path);
	   int oldUpdate = Integer.parseInt(version);
	   if (oldUpdate < 1) { oldUpdate = 1; }
	   DatabaseInfo.setUpdateVersion(path, new Integer(oldUpdate+1).toString());
   }
   
  /** 
   * Returns the Build type of the database specified.
   */
  public static String getBuildType (String name) throws IOException, ItemNotFoundException {
  	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    return DatabaseInfo.getBuildType(path);
  }
  
  /**
   * Returns an integer describing the current state of the given database.
   */
  public static int getState (String name) throws IOException, ItemNotFoundException {
	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    return DatabaseInfo.getState(path);
  }
  
  /** Returns the Field status of the database specified. */
  public static boolean getFieldStatus(String name) throws IOException, ItemNotFoundException {
  	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    return DatabaseInfo.getFieldStatus(path);
  }
  
  /**
   * Throws ItemNotFoundException when no database is active, because the empty active name is
   * never catalogued; directoryPath rejects it.
   */
  public static boolean getActiveFieldStatus() throws IOException, ItemNotFoundException {
    return getFieldStatus(getActiveName());
  }
  /**
   * Returns the Update Version of the database specified.
   * Update version is the number assigned to an index file extension.
   */
   public static String getUpdateVersion(String name) throws ItemNotFoundException, IOException {
   	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    return DatabaseInfo.getUpdateVersion(path);
   }
   
  /** Sets the Update Version of the database specified. */
  public static void setUpdateVersion(String name, String version) throws ItemNotFoundException, IOException {
   	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    DatabaseInfo.setUpdateVersion(path, version);
  }  
/**
   * Returns the user typed comment of the given database.
   */
  public static String getComment (String name) throws ItemNotFoundException, IOException {
	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    return DatabaseInfo.getComment(path);
  }
    
 /** Sets the build type of the database specified. */
  
   public static void setBuildType(String name, String buildType) throws ItemNotFoundException, IOException {
  	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    DatabaseInfo.setBuildType(path, buildType);
  }
  
  /**
   * Sets the specified state to the given database.
   */
  public static void setState (String name, int state) throws ItemNotFoundException, IOException {
    String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    DatabaseInfo.setState(path, state);
  }
  
  /** Sets the field status of the database specified. */ 
  public static void setFieldStatus(String name, boolean status) throws ItemNotFoundException, IOException {
  	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    DatabaseInfo.setFieldStatus(path, status);
  }
  
  /**
   * Sets the specified comment to the given database.
   */
  public static void setComment (String name, String comment) throws ItemNotFoundException, IOException {
	String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    DatabaseInfo.setComment(path, comment);
  }
  
  /**
   * Retrieves the names of all the databases in the catalog and returns
   * them as a <code>Vector</code>.
   */
  public static Vector getNames () {
    Vector names = new Vector();
    
    Enumeration keys = catalog.propertyNames();
    while (keys.hasMoreElements()) {
      names.addElement((String)keys.nextElement());
    }
    
    return names;
  }
  
  /**
   * Changes database state from "indexing" to "edit". 
   */
   public static void fixDatabases () {
   	Vector names = getNames();
   	for (int i = 0; i < names.size(); i++) {
   	  String name = (String)names.elementAt(i);
   	  // Errors for one database are ignored so the remaining ones are still checked.
   	  try {        
              if (getState(name) == STATE_INDEXING) {
                  Log.log(logSource()+":"+"fixDatabases", "Changing state" +
                        " from indexing to edit for database:"+name, 2);
                  setState(name,STATE_EDIT);
              }
      }
      catch (ItemNotFoundException e) {}
      catch (IOException e) {}
    }
  }    
  
  /**
   * Gets the database with the "active" state and returns it
   * as an <code>String</code>.
   */
  public static String getActiveName () {
    return findFirstWithState(STATE_ACTIVE);
  }
  
  /**
   * Gets the database with the indexing state, if any, and returns it
   * as an <code>String</code>.
   */
  public static String getIndexingName () {
    return findFirstWithState(STATE_INDEXING);
  }
  
  /**
   * Gets the info lines of the given database and returns
   * them as a <code>Vector</code> of <code>String</code>s.
   */
  public static Vector getInfoLines (String name) throws IOException, ItemNotFoundException {
    String path = getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    return DatabaseInfo.getInfoLines(name, path);
  }
  
  /**
   * Returns the path for the given database in the catalog.
   */
  public static String getPath (String name) {
    // A null name yields null, which callers treat as "not in the catalog" and turn into
    // ItemNotFoundException.
    if (name == null) {
      return null;
    }
    
    return catalog.getProperty(name);
  }
  
  /**
   * Sets the date of the given database in the catalog.
   */
  public static void setDate (String name, java.util.Date date) throws IOException {
  	// Unlike the other setters, this one and setProgress and setException silently ignore unknown
  	// names instead of throwing.
  	String path = getPath(name);
    if (path == null) {
      return;
    }
    
    DatabaseInfo.setDate(path, date);
  }
  
  /**
   * Sets the current progress of the given database in the catalog.
   */
  public static void setProgress (String name, int phase, int percent) throws IOException {
  	String path = getPath(name);
    if (path == null) {
      return;
    }
    
    DatabaseInfo.setProgress(path, phase, percent);
  }
  
  /**
   * Sets the exception description of the given database in the catalog.
   */
  public static void setException (String name, String description) throws IOException {
  	String path = getPath(name);
    if (path == null) {
      return;
    }
    
    DatabaseInfo.setException(path, description);
  }
  
  /**
   * Handles all the logic required to activate the given database.
   * Returns true if the given database was not previously active.
   */
  public static boolean activate (String name) throws IOException,
                                                      ItemNotFoundException {
    if (name.length() == 0) {
      Log.log(logSource(), "Deactivating current active database", 0);
    }
    else {
      Log.log(logSource(), "Activating " + name, 0); 
    }
    
    // getActiveName returns "" rather than null when nothing is active, so length() can be called
    // directly. Only the previously active database changes state here; the named database keeps
    // its state. An empty name therefore just deactivates the current one and returns true.
    String current = getActiveName();
    if (current.length() > 0) {
      if (current.equals(name)) {
        return false;
      }
      setState(current, STATE_INACTIVE);
    }
    
    return true;
  }
  
  // saves the catalog file
  private static void saveCatalog () {
    // create database directory if catalog doesn't exist
    boolean notFound = false;
    File dir = new File(DATABASE_DIR);
    if (dir.exists()) {
      // A plain file occupying the database directory name is deleted and replaced by a directory.
      if (!dir.isDirectory()) {
        dir.delete();
        notFound = true;
      }
    }
    else {
      notFound = true;
    }
    if (notFound) {
      if (!dir.mkdir()) {
        Log.log(logSource(),
                "Unable to create database directory",
                1);
        return;
      }
    }
    
    try {
      FileOutputStream out = new FileOutputStream(DATABASE_DIR + '/' + CATALOG_FILE);
      catalog.save(out, "");
      out.close();
    }
    catch (IOException e) {
      // Failures are only logged, so callers never see an error and the in-memory catalog may
      // differ from the file.
      Log.log(logSource(),
              "Unable to save database catalog",
              1);
    }
  }
  
  // returns the first database with the given state, or "" if none
  private static String findFirstWithState (int state) {
    Vector names = getNames();
    
    // Databases whose info cannot be read are skipped. If several share the state, the one
    // returned depends on the order getNames yields.
    for (int i = 0; i < names.size(); i++) {
      try {
        if (getState((String)names.elementAt(i)) == state) {
          return (String)names.elementAt(i);
        }
      }
      catch (ItemNotFoundException e) {}
      catch (IOException e) {}
    }
    
    return "";
  }
  
  // converts the name of a database into the name of the directory for it
  private static String toDirectoryName (String name) {
    // Only spaces are replaced; " a b " becomes "a-b".
    return name.trim().replace(' ','-');
  }
  
  // returns the directory path for the given database name, which must
  // be a direct child of the database directory
  private static String directoryPath (String name) throws IOException {
    String dirName = toDirectoryName(name);
    // Both paths are made canonical so that a name containing ".." or a separator, which would
    // resolve outside the database directory or below a subdirectory of it, is rejected. For
    // example "My Db" gives "database/My-Db", while "../x" throws IOException.
    File base = new File(DATABASE_DIR).getCanonicalFile();
    File dir = new File(base, dirName).getCanonicalFile();
    if (!base.equals(dir.getParentFile())) {
      throw new IOException("Invalid database name: " + name);
    }
    return DATABASE_DIR + '/' + dirName;
  }
  
  private static String logSource() {
    return "DatabaseCatalog";
  }
  
  /**
   * Prefixes the given <code>String</code> with the state prefix.
   */
  public static String prefix(String name) {
    // prefix("db1") returns "$db1".
    return(PREFIX + name);
  }  
}
