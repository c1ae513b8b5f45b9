package itm.nr.util;

/**
 * Marks the admin commands whose work ends with a closing step.
 */
public interface Finishable {
}
