package itm.nr.util;

/**
 * Marks objects that are handed between the server's parts, such as search responses.
 */
public interface Exchangeable {
}
