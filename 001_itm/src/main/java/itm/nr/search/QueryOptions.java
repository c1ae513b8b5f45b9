package itm.nr.search;

/**
 * <p>Options of a search: its query strings.
 * </p>
 *
 */
public class QueryOptions {

	protected String query;

	protected int queryCount;
}
