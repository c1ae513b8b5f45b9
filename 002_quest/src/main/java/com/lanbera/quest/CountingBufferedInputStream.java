package com.lanbera.quest;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A subclass of BufferedInputStream that can return the current byte
 * count of the data in the buffer.
 * @see java.io.BufferedInputStream
 *
 */
public class CountingBufferedInputStream extends BufferedInputStream {

public CountingBufferedInputStream(InputStream in) {
	super(in);
}

public CountingBufferedInputStream(InputStream in, int size) {
	super(in, size);
}

/** Number of bytes still unread in the buffer */
public synchronized int getBufferedCount() {
	// count and pos are BufferedInputStream's protected fields. This is synchronized like the
	// superclass reads, so the two fields are read together.
	return count - pos;
}

}
