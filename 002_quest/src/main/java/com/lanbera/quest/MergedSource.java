/*
 * Combines two record stores into one view, ordered by record id. `nextRecord` streams from both
 * sources at once, holding one look-ahead record from each. The enumeration and lookup methods
 * work on a merged list built on first use and kept afterwards. Records with the same id in both
 * sources are collapsed into one record whose sequence is the halved sum of the two.
 */
package com.lanbera.quest;

import java.util.Enumeration;
import java.util.Vector;

public class MergedSource implements RecordStore {
  private RecordStore first;
  private RecordStore second;

  /**
   * Built lazily by `mergeLists` on the first enumerate or lookup call. `rewind` does not clear
   * it, so it reflects the sources as they were on that first call.
   */
  private Vector merged;
  
  /**
   * One look-ahead record per source. The boolean says whether the slot has been filled since it
   * was last consumed, because a null record is also a valid filled state meaning "source
   * exhausted".
   */
  RecordKey cachedFirst;
  boolean hasCachedFirst = false;
  RecordKey cachedSecond;
  boolean hasCachedSecond = false;

  public MergedSource(RecordStore first, RecordStore second) {
    this.first = first;
    this.second = second;
  }

  public boolean hasRecord(RecordKey record) {
    return false;
  }

  /**
   * Clearing both flags makes the next `nextRecord` call fetch fresh heads from the rewound
   * sources instead of returning stale look-ahead records.
   */
  public synchronized void rewind() {
    first.rewind();
    second.rewind();
    hasCachedFirst = false;
    hasCachedSecond = false;
  }

  public void closeStore() {
  }

  /**
   * Performs one step of a two-way merge. The smaller id is emitted and only its slot is refilled
   * next time. Output is in ascending id order when each source yields ascending ids. For example,
   * first 1,4 and second 2,4 give 1, then 2, then one averaged record for 4.
   */
  public RecordKey nextRecord() {
    RecordKey nextKey = null;
    long diff;

    if (!hasCachedFirst) {
      cachedFirst = first.nextRecord(); 
      hasCachedFirst = true;
    }
    if (!hasCachedSecond) {
      cachedSecond = second.nextRecord(); 
      hasCachedSecond = true;
    }
    
    // Both flags stay set until rewind, so later calls keep returning null without asking the sources again.
    if (cachedFirst == null && cachedSecond == null) return null;
    
    if (cachedFirst == null) {
      nextKey = cachedSecond;
      hasCachedSecond = false;      
    }
    else if (cachedSecond == null) {
      nextKey = cachedFirst;
      hasCachedFirst = false;      
    }
    else {
      diff = cachedFirst.getRecordId() - cachedSecond.getRecordId();
      if (diff < 0) { 
        nextKey = cachedFirst;
        hasCachedFirst = false;      
      }
      else if (diff > 0) {
        nextKey = cachedSecond;     
        hasCachedSecond = false;      
      }
      else {
        // Equal ids consume both heads, so the shared id appears once.
        nextKey = averageSamples(cachedFirst, cachedSecond);
        cachedSecond = null;
        cachedFirst = null;
        hasCachedSecond = false;
        hasCachedFirst = false;
      }
    }  
    
    return nextKey;
  }
  
  public void setLocked(boolean locked) {
    first.setLocked(locked);
    second.setLocked(locked);
  }

  public Enumeration enumerateRecords() {
    if (merged == null) mergeLists();
    return merged.elements();
  }

  public RecordKey getRecord(RecordKey record) {
    if (merged == null) mergeLists();

    int i = merged.indexOf(record);
    if (i == -1) return null;
    return (RecordKey) merged.elementAt(i);
  }

  /**
   * Copies every record from the first source, then places each record from the second source. A
   * record whose match is found by `indexOf` (so by `equals`) replaces that entry with an averaged
   * record. A record with no match is inserted before the first entry with a larger id.
   */
  private void mergeLists() {
    merged = new Vector();    
    Enumeration firstRecords = first.enumerateRecords();
    while (firstRecords.hasMoreElements()) {
      merged.addElement(firstRecords.nextElement());
    }
            
    Enumeration secondRecords = second.enumerateRecords();
    while (secondRecords.hasMoreElements()) {
      RecordKey secondRecord = (RecordKey) secondRecords.nextElement();
      int inMerged = merged.indexOf(secondRecord);
      if (inMerged == -1) {
        int i = 0;
        Enumeration mergedRecords = merged.elements();
        while (mergedRecords.hasMoreElements()) {
          RecordKey rk = (RecordKey) mergedRecords.nextElement();
          if (secondRecord.getRecordId() < rk.getRecordId()) {
            merged.insertElementAt(secondRecord, i);
            break;
          }   
          i++;
        }
        // After an insert and break, `i` is below the grown size, so this append only happens when
        // no larger id was found and the loop ran to the end.
        if (i == merged.size()) merged.addElement(secondRecord);
      }
      else {
        RecordKey firstRecord = (RecordKey) merged.elementAt(inMerged);
        RecordKey newRecord = averageSamples(secondRecord, firstRecord);
        merged.setElementAt(newRecord, inMerged);
      }  
    }
  }
  
  /**
   * The result takes the id of the first argument. Only the sequence is combined.
   */
  private RecordKey averageSamples(RecordKey one, RecordKey two) {
    return new RecordKey(one.getRecordId(), (one.getSequence() + two.getSequence()) / 2);
  }

  public String toString() {
    return "( " + first.toString() + " or " + second.toString() + " )";  }
}
