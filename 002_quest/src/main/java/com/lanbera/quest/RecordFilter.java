package com.lanbera.quest;

/**
 * An interface used by the search engine to filter search results.
 * A client application may choose to only return a subset of the hits
 * that match a search query. This interface allows that type of
 * filtering.
 *
 */
public interface RecordFilter {

	/**
	 * Check the hit (a VariableStore) to determine if its record should
	 * be used for additional processing.
	 *
	 * @return
	 *		<code>true</code>	- the record should be used
	 *		<code>false</code> - the record should be skipped
	 */
	public boolean matches(VariableStore hit);

}
