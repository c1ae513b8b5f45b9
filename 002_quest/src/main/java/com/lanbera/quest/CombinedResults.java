/*
 * Intersects two record stores by record id, giving one key per id found in both, whose sequence
 * is the sum of the two. nextRecord walks both sources in step, which works only if each yields
 * keys in ascending id order. The pending key of each side is kept between calls in firstHit and
 * secondHit with their loaded flags. enumerateRecords and getRecord instead build a cached Vector
 * once, by looking up each key of the first source in the second. rewind resets both sources and
 * the scan cursor but not that cache.
 */
package com.lanbera.quest;

import java.util.Enumeration;
import java.util.Vector;

/**
* Records present in both of two record stores (logical AND).
*/

public class CombinedResults implements RecordStore
{
	private RecordStore firstSource;
	private RecordStore secondSource;
	private Vector results; 

	/**
	 * A hit stays pending while its flag is true; a false flag makes the next nextRecord call read
	 * a fresh key from that source.
	 */
	RecordKey firstHit;
	boolean firstLoaded = false;

	RecordKey secondHit;
	boolean secondLoaded = false;

	public CombinedResults (RecordStore firstSource, RecordStore secondSource)
	{
		this.firstSource = firstSource;
		this.secondSource = secondSource;
	}

	/**
	* Always false.
	*/
	
	public boolean hasRecord (RecordKey key)
	{
		return false;
	}

	/**
	* Reset cursor.
	*/
	
	public synchronized void rewind ()
	{
		this.firstSource.rewind();
		this.secondSource.rewind();
		this.firstLoaded = false;
		this.secondLoaded = false;
	}

	/**
	* nop.
	*/
	
	public void closeStore ()
	{
	}

	/**
	* Simultaneous scan.
	*/
		
	public RecordKey nextRecord ()
	{
		for (;;)
		{
			if (!firstLoaded)
			{
				firstHit = firstSource.nextRecord();
				firstLoaded = true;
			}

			if (!this.secondLoaded)
			{
				this.secondHit = this.secondSource.nextRecord();
				this.secondLoaded = true;
			}

			// Once either source runs out, no further match can exist, so the other source is
			// rewound and null ends the scan.
			if (this.firstHit == null)
			{
				this.secondSource.rewind();
				return null;
			}

			if (this.secondHit == null)
			{
				this.firstSource.rewind();
				return null;
			}

			// Example: ids 5 and 8 give diff -3, so only the first source advances and the key
			// with id 8 stays loaded for the next comparison.
			long diff = this.firstHit.getRecordId() - this.secondHit.getRecordId();

			if (diff < 0)
			{
				this.firstHit = null;
				this.firstLoaded = false;
				continue;
			}

			if (diff > 0)
			{
				this.secondHit = null;
				this.secondLoaded = false;
				continue;
			}

			// Successful match.

			RecordKey result = this.combineHits(this.firstHit, this.secondHit);

			this.secondHit = null;
			this.firstHit = null;

			this.secondLoaded = false;
			this.firstLoaded = false;

			return result;
		}
	}

	/**
	* Lock or unlock both sources.
	*/
	
	public void setLocked (boolean locked)
	{
		this.firstSource.setLocked(locked);
		this.secondSource.setLocked(locked);
	}

	/**
	* Enumerate the combined records.
	*/
		
	public Enumeration enumerateRecords ()
	{
		// Built on the first call and reused afterwards; rewind does not clear it.
		if (this.results == null)
			this.buildResults();

		return this.results.elements();
	}

	// Get the Record header being represented by the specified
	// RecordKey from this store. Returns null if not found.
	
	public RecordKey getRecord (RecordKey rec)
	{
		if (this.results == null)
			this.buildResults();

		// indexOf matches by RecordKey equality, and the element returned is the combined key held
		// in results, not rec itself.
		int pos = this.results.indexOf(rec);
		if (pos == -1)
			return null;

		return (RecordKey)this.results.elementAt(pos);
	}

	// Build a result set by testing each key against
	// all components.

	private void buildResults()
	{
		this.results = new Vector();
		
		Enumeration e = this.firstSource.enumerateRecords();
		while (e.hasMoreElements())
		{
			RecordKey firstKey = (RecordKey)e.nextElement();

			RecordKey secondKey = this.secondSource.getRecord(firstKey);

			if (secondKey != null)
				this.results.addElement(this.combineHits(firstKey, secondKey));
		}
	}

	private RecordKey combineHits(RecordKey a, RecordKey b)
	{
		// Keeps the first key's id and adds the sequences, so sequences 2 and 3 give 5.
		return new RecordKey(a.getRecordId(), a.getSequence() + b.getSequence());
	}

	public String toString()
	{
		String text = "( ";
		text += this.firstSource.toString();
		text += " and ";
		text += this.secondSource.toString();
		text += " )";

		return text;
	}

}
