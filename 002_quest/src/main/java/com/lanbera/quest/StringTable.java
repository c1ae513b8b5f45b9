package com.lanbera.quest;

/**
 * The StringTable is a simple table of IDs to Strings with a
 * text representation.
 *
 */
public interface StringTable {

	
/**
 * Fetch the index of a field with the passed in
 * key. The key must be the unique string id
 * rather than the label associated with the field.
 * 
 * @param key The key of the property to find.
 * @return int The table index of the Property	
 */
public int indexOf(String key);	

/**
 * Return the number of elements in the StringTable.
 * 
 * @return int The number of elements in the StringTable.
 */
public int getResultCount();

/**
 * Fetch the String value at the passed in index
 * @param index The index number (row index)
 * @return String
 */
public String getString(int index);

/**
 * Fetch the label at the passed in index
 * @param index The index number (row index)
 * @return String
 */
public String getLabel(int index);

/**
 * Insert a new value into the table.
 * @param index The index number (row index)
 * @param value The value to be stored.
 */
public String putString(int index, String value);

/**
 * @param index The index number (row index)
 */
public void removeAt(int index);

/**
 * Return the contents of the table in String form.
 * @return String
 */
public String toText();

/**
 * @param key
 * @param value
 */
public void put(String key, String value);

/**
 * @param index
 */
public void setCurrentIndex(int index);

/**
 * Set the dirty state of the StringTable.
 * @param state
 */
public void setDirty(boolean state);

}
