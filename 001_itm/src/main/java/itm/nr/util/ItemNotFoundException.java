package itm.nr.util;

/**
 * Thrown when a named item, such as a database, a format template or a server property, is not
 * known.
 */
public class ItemNotFoundException extends Exception {

  /**
   * Creates an exception without a message.
   */
  public ItemNotFoundException () {
    super();
  }

  /**
   * Creates an exception with the given message.
   * @param message the name of the missing item or a description
   */
  public ItemNotFoundException (String message) {
    super(message);
  }
}
