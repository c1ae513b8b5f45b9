/*
 * Status strings that admin handlers send as the first line of a reply. Each one is a numeric
 * code, a space and a readable message, with codes running from 0 to 48. Callers put the request
 * id and a space in front, as AdminConnection and CommandGroup.replyStatus do. Handlers that
 * return data send OK first, then lines prefixed with the target, then END.
 */
package itm.nr.admin;

/**
 * The error codes possible in responses to admin commands.
 */

public class ErrorCodes {

  public static final String OK = "0 OK";

  /**
   * AdminConnection sends this when a line does not parse as a valid Request, and
   * CommandGroup.handle sends it when the group has no handler for the command.
   */
  public static final String SYNTAX_ERROR = "1 Syntax Error";

  /**
   * Sent when the request target names no command group in AdminConnection's table.
   */
  public static final String NOT_SUPPORTED = "2 Not supported";

  public static final String UNKNOWN_SERVER = "3 Unknown server";

  /**
   * Sent when a group's requiresAccess returns true but this connection's port has no active admin
   * session; AltServerCommands exempts only GET_ALL.
   */
  public static final String ACCESS_DENIED = "4 Access denied";

  /**
   * InvertStartHandler replies with this while the previous indexing thread is still alive, so a
   * second indexing run is refused rather than started alongside it.
   */
  public static final String INDEXING_IN_PROGRESS = "5 Indexing in progress";

  /**
   * ServerPropertySetHandler maps an ItemNotFoundException from setting the property to this code.
   */
  public static final String UNKNOWN_PROPERTY = "6 Unknown property";

  public static final String PROPERTY_SAVE_FAILED = 
    "7 Unable to save properties";

  public static final String INVALID_URL = "8 Invalid URL";

  public static final String ALREADY_LOGGED_IN = "9 Already logged in";

  public static final String NRINDEX_EXISTS = 
    "10 NRindex already exists";

  public static final String NRINDEX_CREATE_FAILED = 
    "11 Unable to create NRindex";

  /**
   * ExtensionsHandler sends this when the catalog gives no path for the name, and
   * InvertStartHandler sends it when the state lookup fails with either exception.
   */
  public static final String NO_SUCH_NRINDEX = "12 No such NRindex";

  public static final String NRINDEX_INCOMPLETE = "13 NRindex is incomplete";

  public static final String NRINDEX_ACTIVE_DELETE = 
    "14 Cannot delete active NRindex";

  public static final String STOP_TERM_OPEN_FAILED = 
    "15 Unable to open stop term file";

  public static final String STOP_TERM_SET_FAILED = 
    "16 Unable to set stop term";

  public static final String NO_SUCH_FORMAT = 
    "17 No such format template";

  public static final String FORMAT_OPEN_FAILED = 
    "18 Unable to open format template file";

  public static final String CONTENTS_SET_FAILED = 
    "19 Unable to set contents";

  /**
   * FormatSaveHandler replies with this when an empty save would delete a template that a NRindex
   * still uses.
   */
  public static final String FORMAT_REFERENCED = 
    "20 Unable to delete referenced format template";

  public static final String FORMAT_SET_FAILED = 
    "21 Unable to set format template";

  public static final String FORMAT_MISSING = 
    "22 Format template does not exist";

  public static final String NRINDEX_CLONE_ACTIVE = 
    "23 Cannot clone a NRindex that is currently being indexed";

  public static final String MAP_OPEN_FAILED = "24 Unable to open map file";

  public static final String INVALID_DIRECTORY = "25 Invalid directory";

  public static final String MAP_SET_FAILED = "26 Unable to set map";

  public static final String ALT_SERVER_DELETE_FAILED = 
    "27 Unable to delete alternate server";

  public static final String ALT_SERVER_SET_FAILED = 
    "28 Unable to set alternate server";

  public static final String UNKNOWN_ALT_SERVER = 
    "29 Unknown alternate server";

  public static final String PASSWORD_SET_FAILED = 
    "30 Unable to set password";

  public static final String TIME_PASSED = "31 Specified time has passed";

  public static final String NRINDEX_INDEX_ACTIVE = 
    "32 Cannot index active NRindex";

  public static final String NRINDEX_ACTIVATE_FAILED = 
    "33 Unable to activate NRindex";

  public static final String FORMAT_OPEN_ERROR = 
    "34 Cannot open format template";

  public static final String MAP_SAVE_FAILED = 
    "35 Unable to save map";

  public static final String STOP_TERMS_SAVE_FAILED = 
    "36 Unable to save stop terms";

  public static final String URL_OPEN_FAILED = 
    "37 Unable to open URL file";

  public static final String URL_SAVE_FAILED = 
    "38 Unable to save URL file";

  public static final String URL_SET_FAILED = 
    "39 Unable to set URL";

  /**
   * Covers any IOException from endSave, including write errors that the temporary PrintStream
   * recorded.
   */
  public static final String FORMAT_SAVE_FAILED = 
    "40 Unable to save format template";

  /**
   * Sent when relaying a proxied request throws an IOException.
   */
  public static final String REMOTE_CONNECT_FAILED = 
    "41 Unable to establish connection to remote server";

  public static final String EXTENSIONS_OPEN_FAILED = 
    "42 Unable to open extensions file";

  public static final String EXTENSION_SET_FAILED = 
    "43 Unable to set extension";

  public static final String INVALID_PARSER = "44 Invalid parser";

  public static final String EXTENSION_SAVE_FAILED = 
    "45 Unable to save extension";

  public static final String UNSUPPORTED_PROTOCOL = 
    "46 Unsupported internet protocol";

  /**
   * Returned for an empty save that names one of the catalog's default templates.
   */
  public static final String DEFAULT_FORMAT_DELETE = 
    "47 Cannot delete default template";

  public static final String DEMO_EXPIRED = "48 Demo version has expired";
}
