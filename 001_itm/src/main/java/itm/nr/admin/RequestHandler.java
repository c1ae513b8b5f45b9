package itm.nr.admin;

/**
 * Marks a class that handles the requests of one admin target.
 */

public interface RequestHandler {
}
