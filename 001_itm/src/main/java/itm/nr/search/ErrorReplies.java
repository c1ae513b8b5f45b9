package itm.nr.search;

import itm.nr.util.ReplyCodes;

/** A class that maintains all of the names and formats that
    any errors may generate. **/

 public interface ErrorReplies extends ReplyCodes
{
  /**
   * Each reply starts with a numeric status. 0 is OK, and ClientConnection uses 1 for syntax
   * errors and 2 for unsupported commands.
   */
  public static final String SERVICE_UNAVAILABLE =
        "3 Service unavailable";
  public static final String SEARCH_ERROR = "4 Search error";

  public static final String FORMAT_ERROR = "5 Result formatting " +
        "error; Server may be configured incorrectly";

  public static final String RAW_ONLY = "6 Only RAW search " +
        "allowed without Server Properties file";
}
