/*
 * String tokens of the request command line; SearcherAllocator joins VERSION, FIND, RAW, LOCAL and
 * QUERY with spaces, then a quoted query, to prime its first searcher.
 */
package itm.nr.search;

public interface NrspConstants {
	
	public static final String VERSION = "NRSP/1.0";
	public static final String FIND = "FIND";
	public static final String LIST = "LIST";
	public static final String COUNT = "COUNT";
	public static final String FUZZY = "FUZZY";
	public static final String RAW = "RAW";
	public static final String LOCAL = "LOCAL";
	public static final String CASCADE = "CASCADE";
	public static final String CONVERTED_LOCAL = "CONVERTED_LOCAL";
	public static final String USERFIELDS = "USERFIELDS";
	public static final String QUERY = "QUERY";
}
