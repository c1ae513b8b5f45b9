package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object used to uniquely identify a record within
 * a RecordStore. The sequence member is used to retrieve
 * records that occupy the same logical spot in the
 * record store (allows for indexes).
 *
 */
public class RecordKey {

	private long recordId;
	private long sequence;

	public RecordKey() {
	}

	public RecordKey(long recordId, long sequence) {
		this.recordId = recordId;
		this.sequence = sequence;
	}

	/** Fetch the value of the recordId member */
	public long getRecordId() {
		return recordId;
	}

	/** Fetch the value of the sequence member */
	public long getSequence() {
		return sequence;
	}

	/** Return "true" if the passed in RecordKey has the same recordId as this key */
	public boolean equals(Object obj) {
		// Equality uses recordId only, so keys that differ just in sequence compare equal.
		if(obj instanceof RecordKey) {
			RecordKey key = (RecordKey)obj;
			if(key.getRecordId() == this.getRecordId()) {
				return true;
			}
		}

		return false;
	}

	/** Fill in member fields from serialized objects */
	public void readFields(DataInput in) throws IOException {
		recordId = readVarLong(in);
		sequence = readVarLong(in);
	}

	/** Serialize member values */
	public void writeFields(DataOutput out) throws IOException {
		writeVarLong(out, recordId);
		writeVarLong(out, sequence);
	}

	/** Helper method for readFields */
	protected long readVarLong(DataInput in) throws IOException {
		// Reads a big-endian base-128 number: each byte adds its low 7 bits, and a set high bit
		// means another byte follows. Example: 0x82 0x2C gives 2*128 + 44 = 300.
		long savedValue = 0;
		long incomingValue;
		do {
			incomingValue = in.readByte();
			// readByte sign-extends, but the 0x7f and 0x80 masks use only the low byte.
			savedValue = (savedValue << 7) + (incomingValue & 0x7f);
		} while( (incomingValue & 0x80) != 0);
		return savedValue;
	}

	/** Helper method for writeFields */
	protected void writeVarLong(DataOutput out, long value) throws IOException {
		long incomingValue = value;
		int buf [] = new int[20];
		int next = 0;
		// at least one byte is written, so that zero can be read back
		do {
			int buffer = (int) (incomingValue % ((long) 1 << 7));
			incomingValue >>= 7;
			buf[next++] = buffer;
		} while(incomingValue != 0);

		// Groups were collected low-first, so they are written in reverse to put the most
		// significant group first, as readVarLong expects.
		for(int j=--next; j>=0; j--) {
			// Every byte except the last gets the continuation bit.
			int out_val = buf[j] | (j != 0 ? 0x80 : 0);
		   out.write(out_val);
		}
	}

}
