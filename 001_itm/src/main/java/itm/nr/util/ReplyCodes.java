package itm.nr.util;

/**
 * The reply codes shared by the admin and the search protocols; each protocol numbers its own
 * codes from 3 on.
 */
public interface ReplyCodes {

  String REPLY_OK = "0 OK";

  String REPLY_SYNTAX_ERROR = "1 Syntax Error";

  String REPLY_NOT_SUPPORTED = "2 Not supported";
}
