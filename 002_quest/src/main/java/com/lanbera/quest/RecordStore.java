package com.lanbera.quest;

import java.util.Enumeration;

/**
 * Interface for a mutable list of records, identified by some "ID"
 * token.
 *
 */
public interface RecordStore {

	/** Return "true" if the record exists. */
	public boolean hasRecord(RecordKey key);

	/**
	 * Reset the sequential navigation to the beginning
	 * of the record store
	 */
	public void rewind();

	/** Close the RecordStore instance */
	public void closeStore();

	/**
	 * Retrieve the next RecordKey in the RecordStore
	 *
	 * NULL may be returned if no more records exist
	 */
	public RecordKey nextRecord();

	/**
	 * Set the RecordStore's locked state.
	 */
	public void setLocked(boolean locked);

	/**
	 * Return an enumeration of records in the store as RecordKeys.
	 */
	public Enumeration enumerateRecords();

	/*
	 * Retrieve next record that matches the incoming RecordKey
	 */
	RecordKey getRecord(RecordKey key);

}
