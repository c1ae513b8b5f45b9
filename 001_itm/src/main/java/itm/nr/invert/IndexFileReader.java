package itm.nr.invert;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The terms (.acc) and documents (.ct) of a set of index files, as
 * IndexFileWriter describes them, and the reading of a document set.
 */
public
class IndexFileReader
{
    /** The names of the field codes 2, 3 and on. */
    public String fields[];

    /** The terms in ascending order of field code, then term. */
    public int termFields[];
    public String terms[];
    /** Where each term's set starts in the .idx file. */
    public int offsets[];
    /** The number of documents of each term. */
    public int documents[];

    public String urls[];
    public String titles[];
    public String summaries[];
    public int sizes[];
    /** User field name to value, a Hashtable a document. */
    public Hashtable userFields[];


    /**
     * @param base the path of the files without their extension
     */
    public
	IndexFileReader(String base)
	throws IOException
    {
	DataInputStream in = open(base + ".acc");
	try {
	    fields = new String[in.readInt()];
	    for (int i = 0; i < fields.length; i++)
		fields[i] = in.readUTF();

	    int n = in.readInt();
	    termFields = new int[n];
	    terms = new String[n];
	    offsets = new int[n];
	    documents = new int[n];
	    for (int i = 0; i < n; i++) {
		termFields[i] = in.readUnsignedByte();
		terms[i] = in.readUTF();
		offsets[i] = in.readInt();
		documents[i] = in.readInt();
	    }
	} finally {
	    in.close();
	}

	in = open(base + ".ct");
	try {
	    int n = in.readInt();
	    urls = new String[n];
	    titles = new String[n];
	    summaries = new String[n];
	    sizes = new int[n];
	    userFields = new Hashtable[n];
	    for (int i = 0; i < n; i++) {
		urls[i] = in.readUTF();
		titles[i] = in.readUTF();
		summaries[i] = in.readUTF();
		sizes[i] = in.readInt();
		userFields[i] = new Hashtable();
		for (int k = in.readInt(); k > 0; k--)
		    userFields[i].put(in.readUTF(), in.readUTF());
	    }
	} finally {
	    in.close();
	}
    }


    private static DataInputStream open(String path)
	throws IOException
    {
	return new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
    }


    /**
     * Reads the set of documents at the file pointer.
     * @param into gets an int[] { document, count } a document, in
     *		ascending order
     */
    public static void readSet(RandomAccessFile f, Vector into)
	throws IOException
    {
	readSet(f, 0, into);
    }


    private static void readSet(RandomAccessFile f, int prefix, Vector into)
	throws IOException
    {
	TrieRecord r = new TrieRecord();

	r.readHeader(f);
	if ((r.flags & 0x20) != 0) {
	    into.addElement(new int[] { prefix, r.count });
	    return;
	}
	for (short c = r.nextLetter((short) -1); c != -1; c = r.nextLetter(c))
	    readSet(f, prefix << 8 | c, into);
    }
}
