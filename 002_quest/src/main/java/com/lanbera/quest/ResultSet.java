/*
 * Holds a RecordStore alongside the ResultQueue entries of a search, kept in the order they were
 * added; findEntry scans that list by key.
 */
package com.lanbera.quest;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The ResultSet holds a RecordStore together with
 * the ResultQueue entries returned by a search.
 *
 */
public class ResultSet {

	protected RecordStore store;
	protected Vector entries = new Vector();
   /**
    * Defaults to 100 and is only stored here; addEntry does not limit the list by it.
    */
   protected int capacity = 100;
	protected String name;
	
public void setStore(RecordStore store) { this.store = store; }
public RecordStore getStore() { return store; }
public void addEntry(ResultQueue fv) { entries.addElement(fv); }

/**
 * Returns the first entry whose key equals id, or null if none matches.
 */
public ResultQueue findEntry(String id) {
	ResultQueue found = null;
	Enumeration e = entries.elements();
	while(e.hasMoreElements()) {
		ResultQueue fv = (ResultQueue)e.nextElement();
		if(fv.getKey().equals(id)) {
			found = fv;
			break;
		}
	}

	return found;
}

public Enumeration enumerateEntries() {
	return entries.elements();
}

public void setCapacity(int capacity) { this.capacity = capacity; }
public int getCapacity() { return capacity; }
public void setName(String name) { this.name = name; }
public String getName() { return name; }

/**
 * Needs setStore to have been called first, since store starts as null.
 */
public String toString() {
	return store.toString(); 	
}

}
