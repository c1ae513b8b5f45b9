package itm.nr.catalog;

import itm.nr.util.ConfigFile;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This wrapper for the <code>HTML</code> directory is used by the
 * <code>DatabaseCatalog</code> to track the usage of format templates.
 *
 * @see itm.nr.catalog.DatabaseCatalog
 */
public class FormatTemplateCatalog {
  
  private static final String HTML_DIR = "HTML";
  private static final String FORMAT_FILE = "Format.lst";
  
  private static final ConfigFile DEFAULT_FORMATS = new ConfigFile();
  
  static {
    // make sure the html directory exists
    File dir = new File(HTML_DIR);
    if (!dir.exists()) {
      dir.mkdir();
    }
    
    // initialize the default formats
    DEFAULT_FORMATS.put("SIMPLE", "simple.html");
    DEFAULT_FORMATS.put("EXPANDED", "expanded.html");
    DEFAULT_FORMATS.put("GRAPH", "graph.html");
  }
  
  /**
   * Gets a list of the files listed in the HTML directory
   * and returns them as a <code>Vector</code>.
   * @return a <code>Vector</code> of all the files in the HTML
   * directory.
   */
  public static Vector getTemplates () {
    Vector templates = new Vector();
    
    String[] files = (new File(HTML_DIR)).list();
    for (int i = 0; i < files.length; i++) {
      // Entries starting with "." and subdirectories are not treated as templates.
      if (!files[i].startsWith(".")
          && !(new File(HTML_DIR, files[i])).isDirectory()) {
        
        templates.addElement(files[i]);
      }
    }
    
    return templates;
  }
  
  public static String getDirectory () {
    return HTML_DIR;
  }
  
  /**
   * Writes the default format template names to the format file
   * in the given directory.
   * @param path the path given to write to
   */
  public static void writeDefaults (String path) throws IOException {
    // Writes the SIMPLE, EXPANDED and GRAPH assignments set up in the static block.
    DEFAULT_FORMATS.save(path + '/' + FORMAT_FILE, "");
  }
  
  /**
   * Accessor for <code>DEFAULT_FORMATS</code>.
   */
  public static ConfigFile getDefaults () {
    return DEFAULT_FORMATS;
  }
  
  /** Acquires the template name for the format specified for the database specified. */
  public static String getFormat (String dbName, String format)
                                                throws ItemNotFoundException,
                                                       IOException {
    String path = DatabaseCatalog.getPath(dbName);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    ConfigFile formats = new ConfigFile();
    
    try {
      formats.load(path + '/' + FORMAT_FILE);
    }
    catch (IOException e) {
      Log.log(logSource(),
              "Could not open format file; use default",
              2);
      
      // Only a missing or unreadable format file falls back to the built-in defaults, e.g. "GRAPH"
      // gives "graph.html"; a format with no default gives "".
      String defaultFormat = (String)DEFAULT_FORMATS.get(format);
      return (defaultFormat == null) ? "" : defaultFormat;
    }
    
    // When the file exists, a format missing from it gives "" and the defaults are not consulted.
    return formats.getProperty(format, "");
  }

  /** Sets the template name for the format specified for the database specified. */
  public static void setFormat (String name, String format, String template)
                                                    throws IOException,
                                                           ItemNotFoundException {
    String path = DatabaseCatalog.getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    ConfigFile formats = new ConfigFile();
    
    // Unlike getFormat, a missing format file is not replaced by defaults here; the IOException
    // propagates and nothing is saved.
    formats.load(path + '/' + FORMAT_FILE);
    
    template = template.trim();
    // A blank template removes the assignment; any other value must name an existing regular file
    // in the HTML directory.
    if (template.equals("")) {
      formats.remove(format);
    }
    else {
      File file = new File(HTML_DIR, template);
      if (!file.exists() || !file.isFile()) {
        throw new ItemNotFoundException();
      }
      formats.put(format, template);
    }
    formats.save(path + '/' + FORMAT_FILE, "");
  }
  
  /**
   * Checks to see if the given template filename is used by any databases
   * and returns true if so.
   */
  public static boolean isTemplateUsed (String template) {
    Vector names = DatabaseCatalog.getNames();
    
    for (int i = 0; i < names.size(); i++) {
      Hashtable formats = null;
      
      try {
        // Databases whose format file cannot be read are skipped rather than counted as users.
        formats = loadFormats((String)names.elementAt(i));
      }
      catch (ItemNotFoundException e) { continue; }
      catch (IOException e) { continue; }
      
      // Compares the assigned template file names, not the format keys.
      Enumeration files = formats.elements();
      while (files.hasMoreElements()) {
        if (template.equals((String)files.nextElement())) {
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Loads the format properties for the given database into a
   * <code>ConfigFile</code>.
   */
  public static ConfigFile loadFormats (String name)
                                         throws ItemNotFoundException,
                                                IOException {
    String path = DatabaseCatalog.getPath(name);
    if (path == null) {
      throw new ItemNotFoundException();
    }
    
    ConfigFile formats = new ConfigFile();
    formats.load(path + '/' + FORMAT_FILE);
    
    return formats;
  }
  
  private static String logSource () {
    return "FormatTemplateCatalog";
  }
}
