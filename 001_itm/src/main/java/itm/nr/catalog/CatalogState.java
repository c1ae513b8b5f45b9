package itm.nr.catalog;

/**
 * This interface is used by the <code>DatabaseCatalog</code> to define
 * the possible states a database can be in.
 *
 * @see itm.nr.catalog.DatabaseCatalog
 */
public interface CatalogState {

  /**
   * Catalog state value used for databases which are in edit mode.
   */
    static final int STATE_EDIT = 1;
  
  /**
   * Catalog state value used for databases which are being indexed.
   */
  static final int STATE_INDEXING = 2;
  
  /**
   * Catalog state value used for inactive databases.
   */
  static final int STATE_INACTIVE = 3;
  
  /**
   * Catalog state value used for the database which is currently active.
   */
  static final int STATE_ACTIVE = 4;
  
	/**
 	 * Prefix prepended to names by <code>DatabaseCatalog.prefix</code>.
   */
  static final String PREFIX = "$";
}
