package com.lanbera.quest;

/**
 * The StringTable is the search a panel offers to page scripts
 * through its applet.
 *
 */
public interface StringTable {

	
/**
 * Run a search for the passed in query.
 * 
 * @param query The query.
 * @return int The number of hits	
 */
public int search(String query);	

/**
 * Return the number of hits.
 * 
 * @return int The number of hits.
 */
public int getResultCount();

/**
 * Fetch the title of the hit at the passed in index
 * @param index The index number (row index)
 * @return String
 */
public String getHitTitle(int index);

/**
 * Fetch the location of the hit at the passed in index
 * @param index The index number (row index)
 * @return String
 */
public String getHitLocation(int index);

/**
 * Fetch a field of the hit at the passed in index.
 * @param index The index number (row index)
 * @param field The name of the field.
 */
public String getHitField(int index, String field);

/**
 * @param index The index number of the collection to load
 */
public void loadCollection(int index);

/**
 * Return the message shown to the user.
 * @return String
 */
public String getMessage();

/**
 * Show a document.
 * @param url The URL
 * @param target The target window
 */
public void showLocation(String url, String target);

/**
 * @param hits The maximum number of hits
 */
public void setMaxHits(int hits);

/**
 * Turn the calls back to the page script on or off.
 * @param state
 */
public void setUseCallbacks(boolean state);

}
