package com.lanbera.quest;

import java.util.Enumeration;

/**
 * A RecordStore adapter that also provides implementation of the
 * Enumeration interface. Client apps can wrap up an existing
 * RecordStore and query its records using the Enumeration pattern.
 *
 */
public class RecordStoreEnumerator implements RecordStore, Enumeration {

	protected RecordStore store;
	protected boolean fetched = false;
	protected RecordKey current;

	public RecordStoreEnumerator(RecordStore store) {
		this.store = store;
	}

	public boolean hasRecord(RecordKey key) {
		// Always false, whatever the wrapped store holds.
		return false;
	}

	public synchronized void rewind() {
		store.rewind();
		fetched = false;
	}

	/**
	 * Does nothing; the wrapped store stays open.
	 */
	public void closeStore() {
	}

	public RecordKey nextRecord() {
		return store.nextRecord();
	}

	public void setLocked(boolean locked) {
		store.setLocked(locked);
	}

	public Enumeration enumerateRecords() {
		// Returns this, so every enumeration shares one cursor with the wrapped store.
		return this;
	}
	
	public RecordKey getRecord(RecordKey key) {
		return store.getRecord(key);
	}
	// Implements Enumeration

	public synchronized boolean hasMoreElements() {
		// Fetches one record ahead and keeps it until nextElement, so repeated calls do not skip
		// records.
		if (!fetched) {
			current = nextRecord();
			fetched = true;
		}

		if (current != null) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized Object nextElement() {
		// Without a prior hasMoreElements it fetches the next record itself; null at the end.
		if (!fetched) {
			current = nextRecord();
		}
		fetched = false;
		return current;
	}

	public String toString() {
		return store.toString();
	}

}
