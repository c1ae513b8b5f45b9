/*
 * Runnable that runs one search for the panel's query and passes the result enumeration, or the
 * exception thrown, to finishSearch.
 */
package com.lanbera.quest;

import java.util.Enumeration;

class FetchTask implements Runnable 
{
	SearchPanelBase host;
	ResultSet query;

	FetchTask(SearchPanelBase panel, ResultSet res)
	{
		host = panel;
		query = res;
	}

	public void run()
	{
		try {
			Enumeration results = host.getSearch().search(query);
			host.finishSearch(results, null);
		} catch (Exception e) {
			host.finishSearch(null, e);
		}
	}

}
