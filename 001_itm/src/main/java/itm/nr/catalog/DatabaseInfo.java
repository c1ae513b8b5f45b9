package itm.nr.catalog;

import itm.nr.util.ConfigFile;
import itm.nr.util.IndexUtils;
import itm.nr.util.ItemNotFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The database info is a set of methods for acquiring information
 * about a database. The information is gathered from a file which
 * is stored in each database's directory.
 *
 * @see itm.nr.catalog.FormatTemplateCatalog
 */
class DatabaseInfo extends ConfigFile implements CatalogState {
  
  private static Vector INDEX_EXTENSIONS = new Vector();
  
  private static ConfigFile info = new ConfigFile();
  private static boolean infoStale = true; // must the info file be reloaded?
  private static String loadedPath;
  

    /**
     * The name of the information file part of every database.
     */
    private static final String INFO_FILE = "db.inf";
  
    /**
     * The key used to return the database state info from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_STATE = "STATE";
    
    /**
     * The key used to return the database time info from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_DATE = "DATE";
    
  /**
     * The key used to return the database user comment info from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_COMMENT = "COMMENT";

    /**
     * The key used to return the database indexing progress info from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_PROGRESS = "PROGRESS";
    
    /**
     * The key used to return the database indexing error info from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_EXCEPTION = "EXCEPTION";
    
   /**
     * The key used to store the database build type from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_BUILD_TYPE = "BUILD_TYPE";
   
   
   /**
     * The key used to store the database field source from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_FIELD_STATUS = "FIELD_STATUS";
    
   /**
     * The key used to store the database diff update version from the info file.
     * @see itm.nr.catalog.DatabaseInfo#INFO_FILE
     */
    private static final String KEY_UPDATE_VERSION = "UPDATE_VERSION";
   
   
  static {
    // This order is the order of the size lines in getInfoLines.
    INDEX_EXTENSIONS.addElement(".mv");
    INDEX_EXTENSIONS.addElement(".idx");
    INDEX_EXTENSIONS.addElement(".acc");
    INDEX_EXTENSIONS.addElement(".ct");
         
  }
        
  /**
   * Makes a duplicate of the contents of fromFilename and places them
   * into a new file named toFilename.
   */
   public static void copyFile (String fromFilename, String toFilename) throws IOException {
   	
   	FileInputStream  from = new FileInputStream(fromFilename);
    FileOutputStream to;
    try {
      to = new FileOutputStream(toFilename);
    }
    catch (IOException e) {
      // The already opened input is closed before rethrowing so it does not stay open.
      from.close();
      throw e;
    }
    
    BufferedInputStream  bfFrom = new BufferedInputStream(from);
    BufferedOutputStream bfTo = new BufferedOutputStream(to);
    
    byte[] data = new byte[2048];
    int read;
    
    try {
      // read returns -1 at end of file, which ends the loop.
      while ((read = bfFrom.read(data, 0, 2048)) >= 0) {
        bfTo.write(data, 0, read);
      }
      // The flush is required because the underlying streams are closed directly rather than through
      // the buffers; without it the last partly filled buffer would never reach the file.
      bfTo.flush();
    }
    catch (IOException e) {
      from.close();
      to.close();
      throw e;
    }
    
    from.close();
    to.close();
  }

  /**
   * Creates a new directory and the necessary files in the directory.
   */
  public static void create (String path) throws IOException {
    File dir = new File(path);
    if (!dir.exists() && !dir.mkdir()) {
      throw new IOException();
    }
    
    dir = null; // free some memory
    
    // create info file
    info = new ConfigFile();
    // Replaces the shared cached info; marking it stale makes the next read load the new file from
    // disk. A new database starts in edit state with update version "0" and an empty date and
    // build type.
    info.put(KEY_STATE, String.valueOf(STATE_EDIT));
    info.put(KEY_DATE, "");
    info.put(KEY_BUILD_TYPE, "");
    info.put(KEY_UPDATE_VERSION, "0");
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
    
    IndexUtils.prepare(path);
    
    // write the default format template assignments
    FormatTemplateCatalog.writeDefaults(path);
  }
  
  /**
   * Copies the contents of the old directory to the new directory.
   */
  public static void copyContents (String oldName, String newName,
                                   String oldPath, String newPath) throws IOException {
    File dir = new File(newPath);
    if (!dir.exists() && !dir.mkdir()) {
      throw new IOException();
    }
    
    dir = null; // free memory
    
    String[] files = new File(oldPath).list();
    for (int i = 0; i < files.length; i++) {
      if (!files[i].startsWith(".")) { // don't copy directory files
        copyFile(oldPath + '/' + files[i],newPath + '/' + files[i]);
      }
    }
    
    // Reads the copied info file; a copy of the active database is made inactive so the copy and
    // the original are not both active.
    if ((getState(newPath) == STATE_ACTIVE)) {
      setState(newPath, STATE_INACTIVE);
    }
  }
  
  /**
   * Deletes the directory and all of the files in the given directory.
   */
  public static void removeDirectory (String path) {
    String[] files = new File(path).list();
    for (int i = 0; i < files.length; i++) {
      // Entries starting with "." are kept; if any remain, or a subdirectory is not empty, the
      // final delete of the directory fails and it stays in place.
      if (!files[i].startsWith(".")) { // ignore directory files
        (new File(path, files[i])).delete();
      }
    }
    
    (new File(path)).delete();
  }
  
  /**
   * Clears the index of the given database. If there is none,
   * it doesn't do anything.
   */
  public static void clearIndex (String path) throws IOException, ItemNotFoundException {
    String[] files = new File(path).list();
	// Index files are named "index" followed by the update version, so version "2" removes files
	// such as "index2.mv" and "index2.idx". The version is then reset to "0".
	String extension = getUpdateVersion(path);
	if (extension != null) {
		for (int i = 0; i < files.length; i++) {
          if (files[i].startsWith("index"+extension)) {
           (new File(path, files[i])).delete();
		  }
		}
	}
	setUpdateVersion(path, "0");
  }  
  
  /**
   * Returns the type of build for the database.
   * Build types are: None, CGI, Java Viewer & CGI, Java Viewer & Byte Server
   */
  public static String getBuildType(String path)
                                          throws IOException, NullPointerException {
    loadInfo(path);
    
    String buildType = info.getProperty(KEY_BUILD_TYPE);
    if (buildType == null || buildType.trim().length() == 0) {
    	buildType = "";
    }
    return buildType;
  }
  
  /**
   * Returns the current state of the database.
   */
  public static int getState (String path)
                                          throws IOException {
    loadInfo(path);
    
    int state = STATE_EDIT;
    
    try {
      // A missing or non-numeric state falls back to STATE_EDIT; Integer.parseInt also throws
      // NumberFormatException for null.
      state = Integer.parseInt(info.getProperty(KEY_STATE));
    }
    catch (NumberFormatException e) {
    }
    
    return state;
  }

  /**
   * Returns the Field source status for the database; false unless
   * it is stored as "T".
   */
  public static boolean getFieldStatus(String path) throws IOException {
    loadInfo(path);
    
    boolean fieldStatus = false;
    String value = info.getProperty(KEY_FIELD_STATUS);
    // Anything other than exactly "T", including "t" or a missing key, reads as false.
    if (value != null) {
    	if (value.equals("T")) {
   	  		fieldStatus = true;
    	}
    }
    return fieldStatus;
  }
  
  /**
   * Returns the Update Version for the database.
   */
  public static String getUpdateVersion (String path) throws IOException {
    loadInfo(path);
  
    String version = info.getProperty(KEY_UPDATE_VERSION);

    // A database without the key reports version "0", the same as after clearIndex.
    if (version == null) {
      return "0";
    }
    else {
      return version;
    }
    
  }
  
  /**
   * Sets the Update Version for the database.
   */
  public static void setUpdateVersion (String path, String version) throws IOException {
  	loadInfo(path);
    
    info.put(KEY_UPDATE_VERSION, version);
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
  	
  }
   
   
 
  /**
   * Returns the comment string for the database.
   */
  public static String getComment (String path) throws IOException {
    loadInfo(path);
    
    // Returns null when no comment has been set.
    return info.getProperty(KEY_COMMENT);
  }
  
  /**
   * Sets the comment string for the given database.
   */
  public static void setComment (String path, String comment) throws IOException {
    loadInfo(path);
    
    info.put(KEY_COMMENT, comment);
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
  }
  
  /**
   * Sets the state for the given database.
   */
  public static void setState (String path, int state) throws IOException {
    loadInfo(path);
    
    info.put(KEY_STATE, String.valueOf(state));
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
  }
  
  /**
   * Sets the Field Status for the given database.
   */
  public static void setFieldStatus(String path, boolean status) throws IOException {
  	 loadInfo(path);
    
     info.put(KEY_FIELD_STATUS, status ? "T" : "F");
     info.save(path + '/' + INFO_FILE, "");
     infoStale = true;
  }
  
  /**
   * Sets the build type for the given database.
   */
  public static void setBuildType (String path, String buildType) throws IOException {
    loadInfo(path);
    
    // Only these four values are stored; any other string leaves the previous build type
    // unchanged, but the file is still rewritten.
    if (buildType.equals("None")) {
      info.put(KEY_BUILD_TYPE, "None");
    }
    if (buildType.equals("CGI")) {
      info.put(KEY_BUILD_TYPE, "CGI");
    }
    if (buildType.equals("Java Viewer & CGI")) {
      info.put(KEY_BUILD_TYPE, "Java Viewer & CGI");
    }
    if (buildType.equals("Java Viewer & Byte Server")) {
      info.put(KEY_BUILD_TYPE, "Java Viewer & Byte Server");
    }
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
  }
  
  /**
   * Sets the progress for the given database.
   */
  public static void setProgress (String path, int phase, int percent)
                                   throws IOException {
    loadInfo(path);
    
    // Stored as "phase:percent", e.g. phase 3 at 50 percent gives "3:50"; getInfoLines parses it
    // back.
    info.put(KEY_PROGRESS, String.valueOf(phase) + ":" +
                           String.valueOf(percent));
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
  }
  
  /**
   * Sets the exception for the given database.
   */
  public static void setException (String path, String description)
                                                     throws IOException {
    loadInfo(path);
    
    info.put(KEY_EXCEPTION, description);
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
  }
  
  /**
   * Sets the time for the given database.
   */
  public static void setDate (String path, Date date) throws IOException {
    loadInfo(path);
    
    // A null date clears the entry to "".
    if (date == null) {
      info.put(KEY_DATE, "");
    } else {      
     info.put(KEY_DATE, date.toString());
    }
    info.save(path + '/' + INFO_FILE, "");
    infoStale = true;
  }
  
  /**
   * Acquires the info lines of the database and returns
   * them as a <code>Vector</code> of <code>String</code>s.
   */
  public static Vector getInfoLines (String name, String path) throws IOException {
    loadInfo(path);
    
    Vector lines = new Vector();
    
    String quote = "\"";
    
    // getState reuses the info loaded just above.
    int state = getState(path);
    
    Enumeration keys = info.propertyNames();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      
      // State and comment never produce a line; the date always does, quoted and empty when unset.
      // Progress and exception lines appear only while the database is in edit state.
      if (key.equals(KEY_STATE) || key.equals(KEY_COMMENT)) {
        // do nothing
      }
      else if (key.equals(KEY_DATE)) {
        lines.addElement(new StringBuffer(String.valueOf(quote))
                             .append("Date of last build")
                             .append(quote).append(" ").append(quote)
                             .append(info.getProperty(key, ""))
                             .append(quote).toString());
      }
      else if (state == STATE_EDIT)
      {if (key.equals(KEY_PROGRESS)) {
        String progress = info.getProperty(key).trim();
        if (progress.length() == 0) {
          continue;
        }
        
        int colon = progress.indexOf(':');
        // A colon at position 0 means no phase number and a missing colon means no separator;
        // either way the entry is skipped. Phases with an empty name are not listed.
        if (colon <= 0) {
          continue;
        }
        
        try {
          int phase = Integer.parseInt(progress.substring(0, colon));
          
          String percent = progress.substring(colon + 1);
          
          String phaseName = IndexUtils.phaseName(phase);
          if (phaseName.length() != 0) {
            lines.addElement(new StringBuffer(String.valueOf(quote))
                                 .append("Last completed indexing phase")
                                 .append(quote).append(" ").append(quote)
                                 .append(phaseName)
                                 .append(" (").append(percent).append("%)")
                                 .append(quote).toString());
          }
        }
        catch (StringIndexOutOfBoundsException e) {
        }
        catch (NumberFormatException e) {
        }
      }
      
      else if (key.equals(KEY_EXCEPTION)) {
        String exception = info.getProperty(key).trim();
        if (exception.length() != 0) {
          lines.addElement(new StringBuffer(String.valueOf(quote))
                               .append("Error during indexing")
                               .append(quote).append(" ")
                               .append(quote).append(exception)
                               .append(quote).toString());
        }
      }}
    }
    
    if (state == STATE_INACTIVE || state == STATE_ACTIVE) {
      for (int i = 0; i < INDEX_EXTENSIONS.size(); i++) {
        String filename = "index" + (String)INDEX_EXTENSIONS.elementAt(i);
        // File.length returns 0 for a missing file, so each extension always gets a size line.
        // These names carry no update version.
        long size = (new File(path + '/' + filename)).length();
        
        lines.addElement(new StringBuffer(String.valueOf(quote))
                             .append("Size of ")
                             .append(filename)
                             .append(quote).append(" ").append(quote)
                             .append(size)
                             .append(quote).toString());
      }
    }
    
   return lines;
  }
  
  // loads the database info file
  private static void loadInfo (String path) throws IOException {
    // info is one shared instance caching the file of loadedPath. Every write sets infoStale after
    // saving, so the next access re-reads from disk even for the same path; a different path
    // always reloads.
    if (!infoStale && path.equals(loadedPath)) {
      // already loaded and up to date
    }
    else {
      info.load(path + '/' + INFO_FILE);
      loadedPath = path;
      infoStale = false;
    }
  }
}
