package itm.nr.invert;

import itm.nr.parse.DocumentParser;
import itm.nr.parse.DocumentSource;
import itm.nr.parse.HtmlParser;
import itm.nr.parse.HttpSource;
import itm.nr.parse.ParserRegistry;
import itm.nr.parse.TextSegment;
import itm.nr.util.DocumentText;
import itm.nr.util.FieldTable;
import itm.nr.util.LineParser;
import itm.nr.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds an index in memory from its documents and writes its files
 * (IndexFileWriter). A document's terms are those of its title, heading
 * and text, and, in their fields, those of the fields Fields.lst defines;
 * when rebuilding, every field the parser meets is kept and Fields.lst
 * gets the new ones. The fields Entries.usr names are kept with the
 * document. Terms of etc/StopWord.lst and of the index's StopWord.lst
 * are left out.
 *
 * <p>After the modification list of an update of the same folder was
 * read (IncrementalIndexer), the documents go to the next update set and
 * replace those of their URLs in the update's index; otherwise they make
 * the index's main set.
 */
public
class JavaInverter
    implements Inverter
{
    private boolean rebuild;
    private boolean verbose;
    private boolean stopRequested = false;

    private FieldTable fields;
    private int definedFields;
    private Hashtable stopTerms;
    private Vector userEntries;
    private HtmlParser html;


    public
	JavaInverter(boolean rebuild, boolean verbose)
    {
	this.rebuild = rebuild;
	this.verbose = verbose;
    }


    public void invert(Enumeration paths, String dir)
	throws IOException
    {
	IncrementalIndexer update = IncrementalIndexer.takeUpdate(dir);
	IncrementalIndexer index = new IncrementalIndexer(dir);

	fields = new FieldTable(dir + "Fields.lst");
	definedFields = fields.size();
	stopTerms = new Hashtable();
	userEntries = new Vector();
	readLines("etc/StopWord.lst", false);
	readLines(dir + "StopWord.lst", false);
	readLines(dir + "Entries.usr", true);
	html = new HtmlParser(fields);

	while (paths.hasMoreElements() && !stopRequested) {
	    String path[] = (String[]) paths.nextElement();

	    if (verbose) Log.log(logName(), "Indexing " + path[0], 2);
	    try {
		if (!add(index, path)) continue;
	    } catch (IOException e) {
		Log.log(logName(), e, "while indexing " + path[0]);
		continue;
	    }
	    if (update != null) update.removeFile(path[0]);
	}
	if (stopRequested) return;
	if (index.urls.size() == 0) throw new IOException("No document was indexed");

	String names[] = new String[fields.size()];
	for (Enumeration e = fields.keys(); e.hasMoreElements(); ) {
	    String name = (String) e.nextElement();
	    names[((Byte) fields.get(name)).byteValue() - 2] = name;
	}
	for (int i = 0; i < names.length; i++)
	    index.fieldCode(names[i]);
	if (rebuild) fields.save();

	IndexFileWriter.writeFiles(dir, (update == null) ? "index.mv" : "index" + update.nextVersion + ".mv", index);
    }


    public void stop()
    {
	stopRequested = true;
    }


    /**
     * Parses a document into the index.
     * @return false if there is no parser for it
     */
    private boolean add(IncrementalIndexer index, String path[])
	throws IOException
    {
	if (!Integer.valueOf(path[2]).equals(ParserRegistry.getParsers().get("HTML"))) {
	    Log.log(logName(), "No parser for " + path[0], 1);
	    return false;
	}

	DocumentParser parser = html;
	DocumentSource source;
	if (path[1] != null) {
	    source = new FileSource();
	    source.open(new File(path[1]).toURI().toURL());
	} else {
	    source = new HttpSource();
	    source.open(new URL(path[0]));
	}

	try {
	    parser.source = source;
	    DocumentText text = parser.parse();
	    Vector segments = DocumentParser.segments;

	    Hashtable user = new Hashtable();
	    for (int i = 0; i < userEntries.size(); i++) {
		Object code = fields.get(userEntries.elementAt(i));
		for (int k = 0; code != null && k < segments.size(); k++) {
		    TextSegment s = (TextSegment) segments.elementAt(k);
		    if (s.getKind() == ((Byte) code).byteValue())
			user.put(userEntries.elementAt(i), s.getText().toString().trim());
		}
	    }

	    index.addDocument(path[0], text.getTitle().toString().trim(),
			      text.getContents().toString().trim(), source.length(), user);
	    addTerms(index, 1, text.getTitle().toString());
	    addTerms(index, 1, text.getHeader().toString());
	    for (int k = 0; k < segments.size(); k++) {
		TextSegment s = (TextSegment) segments.elementAt(k);
		if (s.getKind() < 2 + definedFields || rebuild)
		    addTerms(index, s.getKind(), s.getText().toString());
	    }
	} finally {
	    source.close();
	}
	return true;
    }


    /** Adds the terms of a text, its runs of letters and digits. */
    private void addTerms(IncrementalIndexer index, int field, String text)
    {
	int start = -1;

	for (int i = 0; i <= text.length(); i++) {
	    if (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
		if (start < 0) start = i;
	    } else if (start >= 0) {
		String term = text.substring(start, i).toLowerCase();
		if (!stopTerms.containsKey(term)) index.addTerm(field, term);
		start = -1;
	    }
	}
    }


    /**
     * Reads a stop term list, one term a line, or the user entries
     * (type=name value), if the file is there.
     */
    private void readLines(String path, boolean entries)
	throws IOException
    {
	if (!new File(path).exists()) return;

	BufferedReader in = new BufferedReader(new FileReader(path));
	try {
	    String line;
	    while ((line = in.readLine()) != null) {
		if (!entries) {
		    if (line.trim().length() > 0) stopTerms.put(line.trim().toLowerCase(), line);
		    continue;
		}
		Vector words = LineParser.split(line.substring(line.indexOf('=') + 1));
		if (words != null) userEntries.addElement(words.elementAt(0));
	    }
	} finally {
	    in.close();
	}
    }


    private static String logName()
    {
	return "JavaInverter";
    }
}
