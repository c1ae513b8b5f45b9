/*
 * Pairs a text buffer with a one-character kind code, holding the caller's buffer itself.
 */
package itm.nr.parse;

public class TextSegment {

  private StringBuffer text;
  private char kind;

  public TextSegment(StringBuffer text, char kind) {
    this.text = text;
    this.kind = kind;
  }

  public StringBuffer getText() {
    return text;
  }

  public char getKind() {
    return kind;
  }
}
