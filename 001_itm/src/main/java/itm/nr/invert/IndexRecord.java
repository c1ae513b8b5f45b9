package itm.nr.invert;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A record of an index file: a header, then a body of
 * getBodyLength() bytes. The format is described in TrieRecord.
 */
public abstract
class IndexRecord
{
    /** 0x10 a body follows, 0x20 leaf, 0x40 special, 0x80 compacted. */
    public byte flags;

    /** Reads the header at the file pointer; the body is left unread. */
    public abstract void readHeader(RandomAccessFile f)
	throws IOException;

    /** @return the number of body bytes that follow the header. */
    public abstract int getBodyLength();

    /** Writes the header at the file pointer. @return its length. */
    public abstract int writeHeader(RandomAccessFile f)
	throws IOException;
}
