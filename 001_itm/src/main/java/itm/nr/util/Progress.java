package itm.nr.util;

/**
 * A count that a method fills in for its caller.
 */
public class Progress {

  /**
   * The count.
   */
  public int value;
}
