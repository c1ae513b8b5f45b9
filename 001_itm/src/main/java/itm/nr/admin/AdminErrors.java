/*
 * Holds the numbered reply strings that admin commands send through replyStatus when a request
 * fails. Each string is the numeric code, a space and a message, the same form as the literal "0
 * OK" and "1 Syntax Error" replies the commands send. Commands see these constants unqualified
 * because their base classes implement this interface.
 */
package itm.nr.admin;

import itm.nr.util.ReplyCodes;

/**
 * Extends ReplyCodes, so any class implementing this interface also inherits those shared reply
 * constants alongside the admin-specific ones.
 */
public interface AdminErrors
  extends ReplyCodes
{

  public static final String ERROR_UNKNOWN_SERVER =
    "3 Unknown server";
  public static final String ERROR_ACCESS_DENIED =
    "4 Access denied";
  public static final String ERROR_INDEXING_IN_PROGRESS =
    "5 Indexing in progress";
  public static final String ERROR_UNKNOWN_PROPERTY =
    "6 Unknown property";
  public static final String ERROR_SAVE_PROPERTIES =
    "7 Unable to save properties";
  public static final String ERROR_INVALID_URL =
    "8 Invalid URL";
  /**
   * LoginCommand replies with this when a correct password arrives while ROOT_SESSION is already
   * logged in, and with ERROR_ACCESS_DENIED above for a wrong user or password.
   */
  public static final String ERROR_ALREADY_LOGGED_IN =
    "9 Already logged in";
  /**
   * CreateIndexCommand sends this when DatabaseCatalog.getState finds the name, and sends the next
   * one when addDatabase throws IOException.
   */
  public static final String ERROR_INDEX_EXISTS =
    "10 NRindex already exists";
  public static final String ERROR_CREATE_INDEX =
    "11 Unable to create NRindex";
  /**
   * LoadFieldsCommand, LoadStopTermsCommand, LoadUrlFileCommand and ShowFieldsFileCommand send
   * this when DatabaseCatalog.getPath returns null for the named index.
   */
  public static final String ERROR_NO_SUCH_INDEX =
    "12 No such NRindex";
  public static final String ERROR_INDEX_INCOMPLETE =
    "13 NRindex is incomplete";
  public static final String ERROR_DELETE_ACTIVE_INDEX =
    "14 Cannot delete active NRindex";
  /**
   * LoadStopTermsCommand sends this when loadStopTerms throws IOException; SaveStopTermsCommand
   * sends ERROR_SAVE_STOP_TERMS when saveStopTerms fails.
   */
  public static final String ERROR_OPEN_STOP_TERMS =
    "15 Unable to open stop term file";
  public static final String ERROR_SET_STOP_TERM =
    "16 Unable to set stop term";
  /**
   * ShowFormatTemplateCommand sends this when the template file is absent, lies outside the
   * templates directory, or cannot be opened.
   */
  public static final String ERROR_NO_SUCH_TEMPLATE =
    "17 No such format template";
  public static final String ERROR_OPEN_TEMPLATE_FILE =
    "18 Unable to open format template file";
  /**
   * SetContentsCommand sends this when FormatCommands.writeLine throws IOException.
   */
  public static final String ERROR_SET_CONTENTS =
    "19 Unable to set contents";
  public static final String ERROR_DELETE_REFERENCED_TEMPLATE =
    "20 Unable to delete referenced format template";
  public static final String ERROR_SET_TEMPLATE =
    "21 Unable to set format template";
  public static final String ERROR_TEMPLATE_MISSING =
    "22 Format template does not exist";
  public static final String ERROR_CLONE_INDEXING =
    "23 Cannot clone a NRindex that is currently being indexed";
  public static final String ERROR_OPEN_MAP_FILE =
    "24 Unable to open map file";
  public static final String ERROR_INVALID_DIRECTORY =
    "25 Invalid directory";
  public static final String ERROR_SET_MAP =
    "26 Unable to set map";
  /**
   * DeleteAlternateServerCommand sends this when the catalog delete throws IOException.
   * SetAlternateServerCommand and UseAlternateServerCommand send the next code on any catalog
   * failure, and UseAlternateServerCommand sends the one after it when the server and port are not
   * a known pair.
   */
  public static final String ERROR_DELETE_ALTERNATE_SERVER =
    "27 Unable to delete alternate server";
  public static final String ERROR_SET_ALTERNATE_SERVER =
    "28 Unable to set alternate server";
  public static final String ERROR_UNKNOWN_ALTERNATE_SERVER =
    "29 Unknown alternate server";
  public static final String ERROR_SET_PASSWORD =
    "30 Unable to set password";
  public static final String ERROR_TIME_PASSED =
    "31 Specified time has passed";
  public static final String ERROR_INDEX_ACTIVE =
    "32 Cannot index active NRindex";
  public static final String ERROR_ACTIVATE_INDEX =
    "33 Unable to activate NRindex";
  /**
   * LoadFormatTemplateCommand sends this both when the name resolves outside the templates
   * directory and when beginSave fails.
   */
  public static final String ERROR_OPEN_TEMPLATE =
    "34 Cannot open format template";
  public static final String ERROR_SAVE_MAP =
    "35 Unable to save map";
  public static final String ERROR_SAVE_STOP_TERMS =
    "36 Unable to save stop terms";
  /**
   * LoadUrlFileCommand sends this when beginList throws IOException for either list file.
   */
  public static final String ERROR_OPEN_URL_FILE =
    "37 Unable to open URL file";
  public static final String ERROR_SAVE_URL_FILE =
    "38 Unable to save URL file";
  public static final String ERROR_SET_URL =
    "39 Unable to set URL";
  public static final String ERROR_SAVE_TEMPLATE =
    "40 Unable to save format template";
  public static final String ERROR_CONNECT_REMOTE =
    "41 Unable to establish connection to remote server";
  public static final String ERROR_OPEN_EXTENSIONS =
    "42 Unable to open extensions file";
  public static final String ERROR_SET_EXTENSION =
    "43 Unable to set extension";
  /**
   * SetParserCommand sends this when the parser name is not a key of ParserRegistry.getParsers(),
   * and sends ERROR_SET_EXTENSION when addExt fails.
   */
  public static final String ERROR_INVALID_PARSER =
    "44 Invalid parser";
  public static final String ERROR_SAVE_EXTENSION =
    "45 Unable to save extension";
  public static final String ERROR_UNSUPPORTED_PROTOCOL =
    "46 Unsupported internet protocol";
  public static final String ERROR_DELETE_DEFAULT_TEMPLATE =
    "47 Cannot delete default template";
  public static final String ERROR_DEMO_EXPIRED =
    "48 Demo version has expired";
  /**
   * The fields codes map one to one onto commands: LoadFieldsCommand sends the open error,
   * SetFieldsCommand the set error and SaveFieldsCommand the save error. SetUserFieldCommand sends
   * ERROR_SET_USER_FIELD when EntryStore.writeEntry fails.
   */
  public static final String ERROR_OPEN_FIELDS_FILE =
    "49 Unable to open fields file";
  public static final String ERROR_SET_FIELD =
    "50 Unable to set field";
  public static final String ERROR_SAVE_FIELDS =
    "51 Unable to save fields";
  public static final String ERROR_OPEN_USER_FIELDS =
    "52 Unable to open user-defined fields file";
  public static final String ERROR_SET_USER_FIELD =
    "53 Unable to set user-defined field";
  public static final String ERROR_SAVE_USER_FIELDS =
    "54 Unable to save user-defined fields";

} // end interface AdminErrors
