package itm.nr.parse;

import java.util.Hashtable;

/**
 * the parsers there are, by the name Ext.lst gives for an extension.
 * Each has a code, which file lists carry in the place of a type code:
 * HTML, parsed by HtmlParser, has 1, the code of type key H. */
public class ParserRegistry {

  private static Hashtable parsers = new Hashtable();

  static {
    parsers.put("HTML", Integer.valueOf(1));
  }

  /** the table of parser names to their Integer codes. */
  public static Hashtable getParsers() {
    return parsers;
  }
}
