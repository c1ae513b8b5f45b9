package itm.nr.invert;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An index held in memory: its documents, numbered from 0 in the
 * order they come, and for each term the documents it occurs in with
 * its count in each. JavaInverter fills one with the documents it
 * parses; IndexFileWriter writes one as the files of an index.
 *
 * <p>The update of an index (UpdateInversionThread) makes one for the
 * index's folder and gives it the URLs of the documents to remove.
 * endModifications then reads the index's main set and its update set
 * into it, the update set's documents after the main set's. The build
 * that follows in that folder writes the added documents as the next
 * update set and removes the older documents of their URLs from this
 * one. IndexFileWriter writes this as the new main set, with the
 * removed documents in its mask, and finish lets it go.
 */
public
class IncrementalIndexer
{
    /** The update whose modification list was read, till a build takes it. */
    private static IncrementalIndexer update = null;

    private String indexDir;
    private boolean holding = false;
    /** The version endModifications finds for the next update set. */
    int nextVersion;

    Vector urls = new Vector();
    Vector titles = new Vector();
    Vector summaries = new Vector();
    Vector sizes = new Vector();
    /** A Hashtable a document: user field name to value. */
    Vector userFields = new Vector();
    /** The names of the field codes 2, 3 and on. */
    Vector fields = new Vector();
    /** Postings by field code (a char) and term. */
    Hashtable terms = new Hashtable();
    /** Documents an earlier update removed. */
    BitSet masked = new BitSet();
    /** URLs whose documents are removed. */
    Hashtable removed = new Hashtable();


    /**
     * @param indexDir the folder of the index, ending in '/'
     */
    public
	IncrementalIndexer(String indexDir)
    {
	this.indexDir = indexDir;
    }


    /** Removes the documents of a URL when this is written. */
    public void removeFile(String url)
    {
	removed.put(url, url);
    }


    /**
     * Reads the main set of the index and its update set, if the
     * catalog's update version of the index being built names one, and
     * leaves this for the build that follows in the same folder.
     */
    public void endModifications()
	throws IOException, ItemNotFoundException
    {
	int version = Integer.parseInt(DatabaseCatalog.getUpdateVersion(DatabaseCatalog.getIndexingName()));

	holding = true;
	read(indexDir + "index");
	if (version >= 2) read(indexDir + "index" + version);
	// the version incrementUpdateVersion gives next
	nextVersion = Math.max(version, 1) + 1;
	update = this;
    }


    /** Drops the index this holds, once it is written. */
    public void finish()
    {
	if (update == this) update = null;
	holding = false;
	terms.clear();
    }


    /**
     * @return the update of this folder whose modification list was
     * read, or null; it is given once.
     */
    static synchronized IncrementalIndexer takeUpdate(String dir)
    {
	IncrementalIndexer u = update;

	update = null;
	if (u != null && u.indexDir.equals(dir)) return u;
	return null;
    }


    /** Whether this holds an index to write. */
    boolean isHolding()
    {
	return holding;
    }


    /** Adds a document; the terms added next are its. */
    void addDocument(String url, String title, String summary, int size, Hashtable user)
    {
	holding = true;
	urls.addElement(url);
	titles.addElement(title);
	summaries.addElement(summary);
	sizes.addElement(Integer.valueOf(size));
	userFields.addElement(user);
    }


    /** Counts the term once more in the document added last. */
    void addTerm(int field, String term)
    {
	postings(field, term).add(urls.size() - 1, 1);
    }


    /** @return the code of a field name, a new one if it is new. */
    int fieldCode(String name)
    {
	int i = fields.indexOf(name);

	if (i < 0) {
	    fields.addElement(name);
	    i = fields.size() - 1;
	}
	return i + 2;
    }


    private Postings postings(int field, String term)
    {
	String key = (char) field + term;
	Postings p = (Postings) terms.get(key);

	if (p == null) {
	    p = new Postings();
	    terms.put(key, p);
	}
	return p;
    }


    /** Adds the documents and terms of a set of index files, if there is one. */
    private void read(String base)
	throws IOException
    {
	if (!new File(base + ".ct").exists()) return;

	IndexFileReader files = new IndexFileReader(base);
	int first = urls.size();
	Vector set = new Vector();

	for (int i = 0; i < files.urls.length; i++)
	    addDocument(files.urls[i], files.titles[i], files.summaries[i], files.sizes[i], files.userFields[i]);

	RandomAccessFile f = new RandomAccessFile(base + ".mv", "r");
	try {
	    IndexFileReader.readSet(f, set);
	} finally {
	    f.close();
	}
	for (int i = 0; i < set.size(); i++)
	    masked.set(first + ((int[]) set.elementAt(i))[0]);

	f = new RandomAccessFile(base + ".idx", "r");
	try {
	    for (int t = 0; t < files.terms.length; t++) {
		int field = files.termFields[t];
		if (field >= 2) field = fieldCode(files.fields[field - 2]);

		Postings p = postings(field, files.terms[t]);
		set.removeAllElements();
		f.seek(files.offsets[t]);
		IndexFileReader.readSet(f, set);
		for (int i = 0; i < set.size(); i++) {
		    int e[] = (int[]) set.elementAt(i);
		    p.add(first + e[0], e[1]);
		}
	    }
	} finally {
	    f.close();
	}
    }


    /** The documents of a term in ascending order, with the term's count in each. */
    static class Postings
    {
	int docs[] = new int[4];
	int counts[] = new int[4];
	int size = 0;

	void add(int doc, int count)
	{
	    if (size > 0 && docs[size - 1] == doc) {
		counts[size - 1] += count;
		return;
	    }
	    if (size == docs.length) {
		int d[] = new int[2 * size];
		int c[] = new int[2 * size];
		System.arraycopy(docs, 0, d, 0, size);
		System.arraycopy(counts, 0, c, 0, size);
		docs = d;
		counts = c;
	    }
	    docs[size] = doc;
	    counts[size++] = count;
	}
    }
}
