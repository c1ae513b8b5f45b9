package com.lanbera.quest;

import java.io.DataInput;
import java.io.IOException;

/** 
 * Handy little class that reports to a digest everything that comes across it's
 * channel.
 */
public class RecordingDataInput implements DataInput
{
	/**
	 * This logs each method the same way as RecordingDataOutput; keep the two in step, or digests
	 * of the same data will differ.
	 */
	private MD5Digest log;
	private boolean logging;
	private DataInput input;
	
	public RecordingDataInput(DataInput input, boolean logging)
	{
		this.input = input;
		log = new MD5Digest();
		this.logging = logging;
	}

	public MD5Digest getLog()
	{
		return log;
	}

	public void setLogging(boolean b)
	{
		logging = b;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readFully(byte[])
	 */
	public void readFully(byte[] b) throws IOException
	{
		input.readFully(b);
		if (logging) log.update(b);
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readFully(byte[], int, int)
	 */
	public void readFully(byte[] b, int o, int len) throws IOException
	{
		input.readFully(b, o, len);
		if (logging)
		{
			for (int i = 0; i < len; ++i) 
				log.update(b[o + i]);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#skipBytes(int)
	 */
	public int skipBytes(int num) throws IOException
	{
		// Skipped bytes never reach the digest.
		return input.skipBytes(num);
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readBoolean()
	 */
	public boolean readBoolean() throws IOException
	{
		// Booleans, chars, floats and doubles are not logged, matching the writer side.
		return input.readBoolean();
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readByte()
	 */
	public byte readByte() throws IOException
	{
		byte i = input.readByte();
		if (logging) log.update(i);
		return i;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readUnsignedByte()
	 */
	public int readUnsignedByte() throws IOException
	{
		int i = input.readUnsignedByte();
		// Logged as a byte, with the same bits readByte() would log.
		if ((i != -1) && logging) log.update((byte) i);
		return i;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readShort()
	 */
	public short readShort() throws IOException
	{
		short s = input.readShort();
		if (logging) log.update(s);
		return s;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readUnsignedShort()
	 */
	public int readUnsignedShort() throws IOException
	{
		int s = input.readUnsignedShort();
		if (logging) log.update((short) s);
		return s;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readChar()
	 */
	public char readChar() throws IOException
	{
		return input.readChar();
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readInt()
	 */
	public int readInt() throws IOException
	{
		int i = input.readInt();
		// Only the low 16 bits are logged, as in RecordingDataOutput.writeInt().
		if (logging) log.update((short) i);
		return i;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readLong()
	 */
	public long readLong() throws IOException
	{
		long l = input.readLong();
		// Like readInt(), only the low 16 bits reach the digest.
		if (logging) log.update((short) l);
		return l;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readFloat()
	 */
	public float readFloat() throws IOException
	{
		return input.readFloat();
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readDouble()
	 */
	public double readDouble() throws IOException
	{
		return input.readDouble();
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readLine()
	 */
	public String readLine() throws IOException
	{
		String s = input.readLine();
		// readLine() returns null at end of input, and then nothing is logged.
		if (s != null)
		{
			if (logging) log.update(s);
		}
		return s;
	}

	/* (non-Javadoc)
	 * @see java.io.DataInput#readUTF()
	 */
	public String readUTF() throws IOException
	{
		String s = input.readUTF();
		if (s != null)
		{
			// The digest receives the decoded string, as on the writer side.
			if (logging) log.update(s);
		}
		return s;
	}

}
