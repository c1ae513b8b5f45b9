package itm.nr.util;

import java.util.Hashtable;

/**
 * The text the parser takes from a document: its title, its first heading, its contents and the
 * stored meta values by element code.
 */
public class DocumentText {

  private StringBuffer title = new StringBuffer();
  private StringBuffer header = new StringBuffer();
  private StringBuffer contents = new StringBuffer();
  private Hashtable metas = new Hashtable();

  public void appendTitle (String s) {
    title.append(s);
  }

  public void appendTitleChar (char c) {
    title.append(c);
  }

  public void appendContents (String s) {
    contents.append(s);
  }

  public void appendContentsChar (char c) {
    contents.append(c);
  }

  public void appendHeaderChar (char c) {
    header.append(c);
  }

  /**
   * Stores the value of a meta element; a second value for the code replaces the first.
   */
  public void addMeta (int code, String value) {
    metas.put(Integer.valueOf(code), value);
  }

  public StringBuffer getTitle () {
    return title;
  }

  public StringBuffer getHeader () {
    return header;
  }

  public StringBuffer getContents () {
    return contents;
  }

  /**
   * Empties the text for the next document.
   */
  public void reset () {
    title.setLength(0);
    header.setLength(0);
    contents.setLength(0);
    metas.clear();
  }
}
