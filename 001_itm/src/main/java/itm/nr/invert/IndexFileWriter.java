package itm.nr.invert;

import itm.nr.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes the files of an index.
 *
 * <p>An index's folder holds its main set of files, index.ct,
 * index.acc, index.idx and index.mv, and after an UPDATE that added
 * documents its update set, the same four named index&lt;v&gt;.* for
 * the catalog's UPDATE_VERSION v (2 and up). A search looks at both.
 * Each set numbers its documents from 0; the ints are big-endian and
 * the strings are DataOutput.writeUTF's.
 * <pre>
 * .ct   the documents
 *       int     number of documents
 *       then a record a document, in document order:
 *       UTF     URL, as the file list has it
 *       UTF     title, "" if none
 *       UTF     summary: the start of the text, as the parser keeps it
 *       int     size in bytes
 *       int     number of user fields (Entries.usr), then for each:
 *       UTF     field name, UTF value
 *
 * .acc  the terms
 *       int     number of fields, then for each, from code 2 on:
 *       UTF     field name (Fields.lst)
 *       int     number of terms
 *       then a record a term, in ascending order of field code, then term:
 *       byte    field code: 1 the text (title, headers, contents),
 *               2 and on a field
 *       UTF     term, in lower case
 *       int     offset of the term's document set in .idx
 *       int     number of documents in that set
 *
 * .idx  the document sets of the terms, as TrieRecord describes them:
 *       the byte 0 (the empty set) at offset 0, then each term's set at
 *       its offset. A leaf's count is the number of times the term
 *       occurs in the document.
 *
 * .mv   one document set, in the same format: the documents of this
 *       set that later updates removed or replaced. The byte 0 if none.
 * </pre>
 * Terms are the runs of letters and digits, lower case; stop terms are
 * left out.
 */
public
class IndexFileWriter
{
    /**
     * Writes the set of files that name (the .mv file) names from what
     * the indexer holds; an indexer that holds nothing writes nothing.
     * An error is logged.
     * @param dir the folder, ending in '/'
     */
    public static void write(String dir, String name, IncrementalIndexer indexer)
    {
	try {
	    writeFiles(dir, name, indexer);
	} catch (IOException e) {
	    Log.log("IndexFileWriter", e, "while writing " + dir + name);
	}
    }


    /** As write, but throws what goes wrong. */
    static void writeFiles(String dir, String name, IncrementalIndexer indexer)
	throws IOException
    {
	if (!indexer.isHolding()) return;

	String base = dir + name.substring(0, name.lastIndexOf('.'));
	writeDocuments(base + ".ct", indexer);
	writeTerms(base + ".acc", base + ".idx", indexer);
	writeMask(base + ".mv", indexer);
    }


    private static void writeDocuments(String path, IncrementalIndexer indexer)
	throws IOException
    {
	DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
	try {
	    out.writeInt(indexer.urls.size());
	    for (int i = 0; i < indexer.urls.size(); i++) {
		out.writeUTF((String) indexer.urls.elementAt(i));
		out.writeUTF((String) indexer.titles.elementAt(i));
		out.writeUTF((String) indexer.summaries.elementAt(i));
		out.writeInt(((Integer) indexer.sizes.elementAt(i)).intValue());

		Hashtable user = (Hashtable) indexer.userFields.elementAt(i);
		out.writeInt(user.size());
		for (Enumeration e = user.keys(); e.hasMoreElements(); ) {
		    String key = (String) e.nextElement();
		    out.writeUTF(key);
		    out.writeUTF((String) user.get(key));
		}
	    }
	} finally {
	    out.close();
	}
    }


    private static void writeTerms(String accPath, String idxPath, IncrementalIndexer indexer)
	throws IOException
    {
	Object keys[] = indexer.terms.keySet().toArray();
	Arrays.sort(keys);

	DataOutputStream acc = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(accPath)));
	RandomAccessFile idx = new RandomAccessFile(idxPath, "rw");
	try {
	    idx.setLength(0);
	    idx.writeByte(0);

	    acc.writeInt(indexer.fields.size());
	    for (int i = 0; i < indexer.fields.size(); i++)
		acc.writeUTF((String) indexer.fields.elementAt(i));

	    acc.writeInt(keys.length);
	    for (int i = 0; i < keys.length; i++) {
		String key = (String) keys[i];
		IncrementalIndexer.Postings p = (IncrementalIndexer.Postings) indexer.terms.get(key);

		acc.writeByte(key.charAt(0));
		acc.writeUTF(key.substring(1));
		acc.writeInt((int) idx.getFilePointer());
		acc.writeInt(p.size);
		writeSet(idx, p.docs, p.counts, 0, p.size, 1);
	    }
	} finally {
	    idx.close();
	    acc.close();
	}
    }


    /** The mask: the documents removed before and those of removed URLs. */
    private static void writeMask(String path, IncrementalIndexer indexer)
	throws IOException
    {
	int n = indexer.urls.size();
	int docs[] = new int[n];
	int counts[] = new int[n];
	int size = 0;

	for (int i = 0; i < n; i++) {
	    if (indexer.masked.get(i) || indexer.removed.containsKey(indexer.urls.elementAt(i))) {
		docs[size] = i;
		counts[size++] = 1;
	    }
	}

	RandomAccessFile f = new RandomAccessFile(path, "rw");
	try {
	    f.setLength(0);
	    if (size == 0) f.writeByte(0);
	    else writeSet(f, docs, counts, 0, size, 1);
	} finally {
	    f.close();
	}
    }


    /**
     * Writes the documents from to to (excluded), in ascending order,
     * as the record of the given depth and its body.
     */
    private static void writeSet(RandomAccessFile f, int docs[], int counts[], int from, int to, int depth)
	throws IOException
    {
	TrieRecord r = new TrieRecord();

	if (depth == 5) {
	    r.setFlags((byte) 0x20);
	    r.setExtraFlags((byte) 0x02);
	    r.count = counts[from];
	    r.writeHeader(f);
	    return;
	}

	int shift = 32 - 8 * depth;
	r.setFlags((byte) 0x10);
	for (int i = from; i < to; i++) {
	    int c = docs[i] >>> shift & 0xFF;
	    r.letterBitmap[c >> 3] |= 1 << (c & 7);
	    r.letterCounts[c]++;
	}

	long start = f.getFilePointer();
	int header = r.writeHeader(f);
	for (int i = from, j; i < to; i = j) {
	    for (j = i + 1; j < to && (docs[j] >>> shift & 0xFF) == (docs[i] >>> shift & 0xFF); j++)
		;
	    writeSet(f, docs, counts, i, j, depth + 1);
	}

	long end = f.getFilePointer();
	r.bodyLength = end - start - header;
	f.seek(start);
	r.writeHeader(f);
	f.seek(end);
    }
}
