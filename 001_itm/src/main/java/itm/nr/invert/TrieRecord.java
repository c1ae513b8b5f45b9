package itm.nr.invert;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * A node of a letter trie, as index files hold it.
 *
 * <p>A record is a header, then a body of the size the header states:
 * <pre>
 * byte      flags       0x10 a body follows, 0x20 leaf (count only, no body),
 *                       0x40 special (no body), 0x80 compacted.
 *                       0 alone is the empty record: nothing else follows.
 * byte      extraFlags  0x02 the count is stored, 0x08 all 256 letters are set,
 *                       0x10 single branch: the record stands for a collapsed
 *                       subtree of which only the count is left.
 * byte[32]  letters     letter c (0 to 255) is bit (c &amp; 7) of byte c &gt;&gt; 3
 * int       counts      one per set letter, ascending: the leaves below it
 * int       count       a leaf's count, its payload; 0 in other records
 * int       bodyLength  bytes of the body; 0 unless flags has 0x10
 * </pre>
 * The ints are big-endian (RandomAccessFile.writeInt). The body is
 * the children, one record per set letter in ascending letter order,
 * each followed at once by its own body.
 *
 * <p>A set of documents: the inverter writes the documents of a term
 * as a trie over the four bytes of each document number, most
 * significant first. The root is at depth 1; the records at depths 1
 * to 4 have flags 0x10 and, as letters, the bytes at their depth. The
 * children of a depth-4 record are the leaves, flags 0x20 and
 * extraFlags 0x02, whose count is the number of times the term occurs
 * in that document. So a set's leaves come in ascending document
 * order. An index file may hold many sets, each found by the offset
 * of its root. The empty set is the single byte 0.
 *
 * <p>Combining: IndexMerger reads two sets from their roots and writes
 * their and (mergeIntersect), or (mergeUnion), and not
 * (mergeNegation) or the documents of exactly one of them
 * (mergeDifference). mergeLevel(1) is the and that combines the counts
 * of a document's two leaves (combinePayloads) into one leaf of flags
 * 0xA0 and extraFlags 0x12. The merger writes the children before
 * their parent; its exportOutput puts the records back in the order
 * above. The counts of a combined record are estimates: or and xor
 * add, and keeps the smaller, and not keeps the left one.
 */
public
class TrieRecord
    extends IndexRecord
{
    private static final int AND = 0;
    private static final int OR = 1;
    private static final int XOR = 2;
    private static final int AND_NOT = 3;

    public byte extraFlags;
    public byte letterBitmap[] = new byte[32];
    public int letterCounts[] = new int[256];
    public int count;
    /** Body bytes; while IndexMerger writes the record, first its start offset. */
    public long bodyLength;


    public
	TrieRecord()
    {
    }


    public
	TrieRecord(TrieRecord r)
    {
	flags = r.flags;
	extraFlags = r.extraFlags;
	letterBitmap = r.letterBitmap.clone();
	letterCounts = r.letterCounts.clone();
	count = r.count;
	bodyLength = r.bodyLength;
    }


    public void readHeader(RandomAccessFile f)
	throws IOException
    {
	clear();
	bodyLength = 0;
	flags = f.readByte();
	if (flags == 0) return;
	extraFlags = f.readByte();
	f.readFully(letterBitmap);
	for (short c = nextLetter((short) -1); c != -1; c = nextLetter(c))
	    letterCounts[c] = f.readInt();
	count = f.readInt();
	bodyLength = f.readInt();
    }


    public int writeHeader(RandomAccessFile f)
	throws IOException
    {
	f.writeByte(flags);
	if (flags == 0) return 1;
	f.writeByte(extraFlags);
	f.write(letterBitmap);
	for (short c = nextLetter((short) -1); c != -1; c = nextLetter(c))
	    f.writeInt(letterCounts[c]);
	f.writeInt(count);
	f.writeInt((int) bodyLength);
	return 42 + 4 * letterCount();
    }


    public int getBodyLength()
    {
	return (int) bodyLength;
    }


    /** A record without a body writes body length 0. */
    public void prepareWrite()
    {
	if ((flags & 0x10) == 0) bodyLength = 0;
    }


    /** Drops the flags, letters and counts; the body length stays. */
    public void clear()
    {
	flags = 0;
	extraFlags = 0;
	Arrays.fill(letterBitmap, (byte) 0);
	Arrays.fill(letterCounts, 0);
	count = 0;
    }


    public int getFlags()
    {
	return flags & 0xFF;
    }


    public void setFlags(byte b)
    {
	flags = b;
    }


    public int getExtraFlags()
    {
	return extraFlags & 0xFF;
    }


    public void setExtraFlags(byte b)
    {
	extraFlags = b;
    }


    public boolean hasLetter(short c)
    {
	return (letterBitmap[c >> 3] >> (c & 7) & 1) != 0;
    }


    public void removeLetter(short c)
    {
	letterBitmap[c >> 3] &= ~(1 << (c & 7));
	letterCounts[c] = 0;
    }


    /** @return the first set letter after the given one, or -1. */
    public short nextLetter(short after)
    {
	for (int c = after + 1; c < 256; c++)
	    if (hasLetter((short) c)) return (short) c;
	return -1;
    }


    /** @return the set letters from one letter to another, both included. */
    public int countLetters(short from, short to)
    {
	int n = 0;
	for (int c = from; c <= to; c++)
	    if (hasLetter((short) c)) n++;
	return n;
    }


    public int letterCount()
    {
	return countLetters((short) 0, (short) 255);
    }


    public void andLetters(TrieRecord a, TrieRecord b)
    {
	combine(a, b, AND);
    }


    public void orLetters(TrieRecord a, TrieRecord b)
    {
	combine(a, b, OR);
    }


    public void xorLetters(TrieRecord a, TrieRecord b)
    {
	combine(a, b, XOR);
    }


    public void andNotLetters(TrieRecord a, TrieRecord b)
    {
	combine(a, b, AND_NOT);
    }


    /** Reads the next child, a leaf, and gives its count. */
    public int readPayload(RandomAccessFile f)
	throws IOException
    {
	TrieRecord leaf = new TrieRecord();
	leaf.readHeader(f);
	return leaf.count;
    }


    /** @return the count of a document whose two leaves hold these counts. */
    public static int combinePayloads(int left, int right)
    {
	return left + right;
    }


    /** Sets the flags and letters to those of a and b under op; the body length stays. */
    private void combine(TrieRecord a, TrieRecord b, int op)
    {
	flags = (byte) apply(op, a.flags, b.flags);
	extraFlags = (byte) apply(op, a.extraFlags, b.extraFlags);
	for (int i = 0; i < 32; i++)
	    letterBitmap[i] = (byte) apply(op, a.letterBitmap[i], b.letterBitmap[i]);
	for (short c = 0; c < 256; c++)
	    letterCounts[c] = hasLetter(c) ? combineCounts(op, a.letterCounts[c], b.letterCounts[c]) : 0;
	count = combineCounts(op, a.count, b.count);
    }


    private static int apply(int op, int x, int y)
    {
	switch (op) {
	case AND: return x & y;
	case OR: return x | y;
	case XOR: return x ^ y;
	default: return x & ~y;
	}
    }


    private static int combineCounts(int op, int x, int y)
    {
	if (op == AND) return Math.min(x, y);
	if (op == AND_NOT) return x;
	return x + y;
    }
}
