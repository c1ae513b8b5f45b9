package itm.nr.util;

import java.io.PrintStream;

/**
 * A part of a parsed document, given by its start offset and length.
 */
public class TextNode implements Cloneable {

  public int start;
  public int length;

  /**
   * Returns a copy of this node.
   */
  public Object clone () {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Prints the node on one line.
   */
  public void dump (PrintStream s) {
    s.println("node: " + start + " " + length);
  }
}
