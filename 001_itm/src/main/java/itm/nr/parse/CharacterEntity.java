/*
 * turns one HTML character reference into a single char. The constructor scans from just past the
 * '&' to the next ';'. It looks the name up in a table of the four markup names and the Latin-1
 * names, or else parses a '#' name as a decimal or hex number. It records whether this resolved
 * and how many characters the reference spans.
 */
package itm.nr.parse;

import java.util.Hashtable;

/**
 * an HTML character reference in a buffer, from the offset just after
 * its '&amp;' up to and including its ';': a named one of HTML's
 * Latin-1 set (&amp;eacute;) or a numeric one (&amp;#233; or
 * &amp;#xE9;). */
public class CharacterEntity {

  /** the names of the characters 160 to 255, in order. */
  private static final String[] LATIN_1 = {
    "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
    "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
    "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
    "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
    "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil",
    "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
    "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
    "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
    "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil",
    "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
    "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
    "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };

  /** longest name looked at, '#' included. */
  private static final int MAX_NAME_LENGTH = 8;

  private static Hashtable names = new Hashtable();

  static {
    names.put("quot", Character.valueOf('"'));
    names.put("amp", Character.valueOf('&'));
    names.put("lt", Character.valueOf('<'));
    names.put("gt", Character.valueOf('>'));
    for (int i = 0; i < LATIN_1.length; i++) {
      // index i stands for char 160 + i, so "eacute" at index 73 gives 233.
      names.put(LATIN_1[i], Character.valueOf((char) (160 + i)));
    }
  }

  private boolean resolved = false;
  private char c;
  private int length;

  public CharacterEntity(StringBuffer buffer, int offset) {
    int end = offset;
    while (end < buffer.length() && buffer.charAt(end) != ';') {
      // a name is at most 8 characters; at 9 the scan stops, leaving it unresolved with length 0.
      if (++end - offset > MAX_NAME_LENGTH) {
        return;
      }
    }
    // no ';' before the buffer ends: unresolved, length 0.
    if (end == buffer.length()) {
      return;
    }

    String name = buffer.substring(offset, end);
    Character named = (Character)names.get(name);
    if (named != null) {
      c = named.charValue();
      resolved = true;
    }
    else if (name.startsWith("#")) {
      try {
        // "#xE9" or "#XE9" parse the part after two characters as hex (233); "#233" parses the
        // part after '#' as decimal.
        int code = (name.startsWith("#x") || name.startsWith("#X"))
            ? Integer.parseInt(name.substring(2), 16)
            : Integer.parseInt(name.substring(1));
        // a negative code such as "#-5" stays unresolved, and so does a code above 0xFFFF.
        if (code >= 0 && code <= Character.MAX_VALUE) {
          c = (char) code;
          resolved = true;
        }
      }
      catch (NumberFormatException e) {}
    }
    // the length is set for unknown names too, so a caller can step past them; "amp;" gives 4.
    length = end - offset + 1;
  }

  public boolean isResolved() {
    return resolved;
  }

  public char getChar() {
    return c;
  }

  /** characters after the '&amp;', the ';' included. */
  public int length() {
    return length;
  }
}
