/*
 * Reads a named resource stored as numbered pages as one continuous stream. Page n is opened
 * through the ResourceLoader under searchIndex.suffixedName(name, n), starting at page 1. When a
 * page runs out, reading moves on to the next page until openPage throws. position counts the
 * bytes consumed across pages, and skip uses pageSize to jump straight to the page that holds the
 * target.
 */
package com.lanbera.quest;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PagedInputStream extends InputStream
{
	ResourceLoader source;
	long position;
	long totalLength = -1;
	InputStream currentStream;
	String name;
	long pageSize;
	long pageIndex;
	SearchIndex searchIndex;

	public PagedInputStream(ResourceLoader source,
			String name,
			SearchIndex searchIndex) throws IOException
	{
		this.source = source;
		this.name = name;
		this.searchIndex = searchIndex;
		pageSize = searchIndex.getUpdatedAt();
		totalLength = searchIndex.getOffset( name );

		openPage(1);
	}

	/**
	 * Page n starts at (n - 1) * pageSize, e.g. byte 8192 for page 3 with pageSize 4096. On EOF
	 * the old stream is already closed and null, so later reads return -1 and isAtEnd is true.
	 */
	protected synchronized void openPage( long n ) throws IOException
	{
		/* close previous page, if any */

		if (currentStream != null) {
			currentStream.close();
			currentStream = null;
		}

		long position = ( n - 1 ) * pageSize;

		if (totalLength != -1) {
			if (position > totalLength)
				throw new EOFException();
		}

		InputStream currentStream = source.openResource(
				searchIndex.suffixedName(name, n) );
		this.position = position;
		this.pageIndex = n;
		this.currentStream = currentStream;
	}

	public synchronized int read() throws IOException
	{
		if (currentStream == null) return -1;
		int result = currentStream.read();
		if (result == -1)
		{
			try {
				openPage( 1 + this.pageIndex );
			} catch (EOFException e)
			{
				return -1;
			}
			result = currentStream.read();
		}

		position++;
		return result;
	}

	/**
	 * Reads until len bytes arrive or the next page can't be opened, and returns the count, which
	 * may be 0 at the end; -1 comes only when no page is open.
	 */
	public synchronized int read(byte [] buf, int ofs, int len)
	throws IOException
	{
		byte[] pageData;
		int done = 0;

		if (len <= 0) return 0;

		if (currentStream == null) return -1;
		pageData = new byte[len];

		while (done != len) {
			int result = currentStream.read( pageData, done, len - done );
			if (result == -1)
			{
				try {
					openPage( 1 + this.pageIndex );
				} catch (IOException e) { break; }
			} else {
				done += result;
				position += result;
			}
		}

		System.arraycopy( pageData, 0, buf, ofs, done );
		return done;
	}

	public synchronized int available() throws IOException
	{
		if (currentStream == null) return 0;

		return currentStream.available();
	}

	/**
	 * Example with pageSize 100, position 150 and pageIndex 2, skipping 120: 120 is at least the
	 * 50 bytes left in the page, so wantPos is 270, page 3 opens at 200, and 70 more bytes are
	 * skipped, returning 120.
	 */
	public synchronized long skip(long n) throws IOException
	{
		if (n < 0) return 0;

		if (currentStream == null)
			throw new EOFException();

		long initialPosition = position;

		if ( n >= ( ( pageSize * pageIndex ) - position ) ) {
			long wantPos = n + position;
			long wantPosPage = wantPos / pageSize;
			n = wantPos % pageSize;

			openPage( 1 + wantPosPage );
		}

		while ( n != 0 ) {
			long got = currentStream.skip( n );
			// The page ends before the target: the end of the stream.
			if ( got == 0 ) throw new EOFException();
			position += got;

			n -= got;
		}

		return position - initialPosition;
	}

	public synchronized void close() throws IOException
	{
		if (currentStream == null) return;
		currentStream.close();
		currentStream = null;
	}

	public synchronized long getPosition()
	{
		return position;
	}

	public synchronized boolean isAtEnd()
	{
		if (currentStream == null) return true;
		return false;
	}

}
