package com.lanbera.quest;

import java.util.Enumeration;
import java.util.Vector;

public class ComplementSource implements RecordStore {
	private RecordStore source;
	private Vector items;
	private long limit;
	private long count=0;
	private RecordKey current=null;
	private boolean hasCurrent=false;

	public ComplementSource(RecordStore rs,long limit){
		source=rs;
		this.limit=limit;
	}
	public boolean hasRecord(RecordKey key) {
		return false;
	}

	public synchronized void rewind() {
		source.rewind();
		count=0;
		hasCurrent=false;
	}

	public void closeStore() {
	}

	/**
	 * Yields each id the source skips, which holds only if the source returns ids in ascending
	 * order. With source ids 2 and 4 and limit 5 it returns 1, 3, 5, then null. A null source
	 * record counts as limit+1, so the tail is filled.
	 */
	public RecordKey nextRecord() {
		RecordKey retval;
		for (;;){
			if (!hasCurrent){
				current=source.nextRecord();
				hasCurrent=true;
			}
			long num;
			if (current==null){
				num=limit+1;
			} else {
				num=current.getRecordId();
			}
			count++; 
			long cmp=num-count;
			if (count>limit){
				retval=null;
				break;
			} else if (cmp<=0){
				if (current!=null){
					hasCurrent=false;
				}
			} else {
				retval=makeRecord(count);
				break;
			}
		}
		return retval;
	}

	public void setLocked(boolean b) {
		source.setLocked(b);
	}
	public Enumeration enumerateRecords() {
		if (items==null){
			loadItems();
		}
		return items.elements();
	}
	public RecordKey getRecord(RecordKey key) {
		int index;
		if (items==null){
			loadItems();
		}
		index=items.indexOf(key);
		if (index==-1){
			return null;
		} else {
			return (RecordKey) items.elementAt(index);
		}
	}
	/**
	 * Built on first use; rewind does not clear it, so it keeps the source as it was then.
	 */
	private void loadItems(){
		items=new Vector();
		for (long i=1;i<=limit;i++){
			RecordKey current=makeRecord(i);
			if (source.getRecord(current)==null){
				items.addElement(current);
			}
		}
	}
	private RecordKey makeRecord(long number){
		return new RecordKey(number,1000);
	}

	public String toString(){
		return "(not "+source.toString()+")";
	}
}
