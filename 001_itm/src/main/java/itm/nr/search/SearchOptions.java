package itm.nr.search;

/**
 * <p>Search options for a single query string.
 * </p>
 *
 *
 */
public class SearchOptions extends QueryOptions {

	public SearchOptions() {
		super();
		this.query = null;
		// Both constructors set queryCount to 1. This one leaves the query null.
		this.queryCount = 1;
	}

	/**
	 * <p>Constructor for SearchOptions.
	 * </p>
	 *
	 * @param queryString
	 */
	public SearchOptions(String queryString) {
		super();
		this.query = queryString;
		this.queryCount = 1;
	}
}
