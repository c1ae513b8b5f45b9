package itm.nr.util;

import java.util.Vector;

/**
 * Splits lines of the admin protocol and of the server's list files into words.
 */
public class LineParser {

  /**
   * Splits a line at white space. Text between double quotes belongs to one word, white space
   * included, and the quotes are dropped: <code>a "b c" ""</code> gives a, b c and an empty word.
   * @return the words as <code>String</code>s, or null if the line has none
   */
  public static Vector split (String line) {
    Vector words = new Vector();
    StringBuffer word = new StringBuffer();
    boolean inWord = false;
    boolean quoted = false;

    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '"') {
        quoted = !quoted;
        inWord = true;
      }
      else if (!quoted && Character.isWhitespace(c)) {
        if (inWord) {
          words.addElement(word.toString());
          word.setLength(0);
          inWord = false;
        }
      }
      else {
        word.append(c);
        inWord = true;
      }
    }
    if (inWord) {
      words.addElement(word.toString());
    }

    return (words.size() == 0) ? null : words;
  }
}
