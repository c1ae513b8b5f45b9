package itm.nr.search;

/**
 * <p>Search options for a single query string.
 * </p>
 *
 *
 */
public class SearchOptions extends $133 {

	public SearchOptions() {
		super();
		this.$663 = null;
		// Both constructors set $666 to 1. This one leaves the query null.
		this.$666 = 1;
	}

	/**
	 * <p>Constructor for SearchOptions.
	 * </p>
	 *
	 * @param queryString
	 */
	public SearchOptions(String queryString) {
		super();
		this.$663 = queryString;
		this.$666 = 1;
	}
}
