/*
 * Builds index file lists and turns them into per-file lines with numeric codes for indexing.
 * beginList, addEntry and endList share static state: listDir, listName, the temp streams and
 * entryCount. So only one list can be open at a time, and calls must come in that order;
 * discardList abandons an open list. rewriteList reads FileList.int and converts each entry's type
 * and field letters to codes. It expands T entries by walking the directory mapped from their URL
 * prefix, and it keeps a file only when its extension names a registered parser. The main
 * constructor registers the GET, NEW, SAVE and SET subcommands.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.parse.ParserConstants;
import itm.nr.parse.ParserRegistry;
import itm.nr.url.UrlUtils;
import itm.nr.util.ConfigFile;
import itm.nr.util.LineParser;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IndexAdmin extends CommandGroup implements ParserConstants, FileListUser
{
    // Hashtables translating type- and field-names to integers
    private static Hashtable typeCodes = new Hashtable();
    private static Hashtable fieldCodes = new Hashtable();

    static {
        // Type letters map to codes 0 to 6, and only field letters P and D map, to 1 and 3; any
        // other letter makes typeCode or fieldCode throw ItemNotFoundException.
        typeCodes.put("A", new Integer(0));
        typeCodes.put("D", new Integer(5));
        typeCodes.put("H", new Integer(1));
        typeCodes.put("T", new Integer(2));
        typeCodes.put("P", new Integer(3));
        typeCodes.put("S", new Integer(4));
        typeCodes.put("F", new Integer(6));

        fieldCodes.put("P", new Integer(1));
        fieldCodes.put("D", new Integer(3));
    }

    // Last list created for this database
    protected static String listName;

    // Data for the current list
    protected static FileOutputStream tmpStream;
    /**
     * Null whenever no list is open; addEntry and endList test it to refuse calls made outside
     * beginList.
     */
    protected static PrintStream tmpPrint;
    /**
     * Counts lines written since beginList; endList treats zero as an empty list and deletes
     * rather than installs.
     */
    private static int entryCount;

    // directory where list is stored
    private static String listDir;

    // Add a list of commands understood by this IndexAdmin object
    public IndexAdmin(PrintStream ps)
    {
        super(ps);

        // Handlers are keyed by the subcommand word that selects them.
        handlers = new Hashtable();
        handlers.put("GET", new ListUrlsCommand(ps));
        handlers.put("NEW", new LoadUrlFileCommand(ps));
        handlers.put("SAVE", new SaveUrlCommand(ps));
        handlers.put("SET", new SetUrlCommand(ps));
    }

    // Constructor that registers no commands
    public IndexAdmin(PrintStream ps, int stopAfterFirst)
    {
        super(ps);
    }

    // Start a new list
    protected static void beginList(String dir) throws IOException
    {
        // An unfinished list is dropped first, so its FileList.tmp is deleted from the previous
        // listDir before listDir is replaced.
        discardList();

        listDir = dir;
        tmpStream = null;
        tmpPrint = null;
        entryCount = 0;

        // If the target list file or FileList.lst already exists, it must be writable; either
        // failure throws before the temp file is opened, leaving tmpPrint null.
        File list = new File(dir + '/' + listName);
        if (list.exists() && !list.canWrite())
        {
            throw (new IOException());
        }

        File index = new File(dir + '/' + "FileList.lst");
        if (index.exists() && !index.canWrite())
        {
            throw (new IOException());
        }

        // Entries collect in FileList.tmp, which endList later renames over listName.
        tmpStream = new FileOutputStream(listDir + '/' + "FileList.tmp");
        tmpPrint = new PrintStream(tmpStream);
    }

    // Add an entry to the current list
    protected static void addEntry(String type, String arg,
                                   String typeVal, String fieldVal,
                                   String value) throws IOException
    {
        if (tmpPrint == null)
        {
            throw (new IOException());
        }

        // One space-separated line of five fields, e.g. type T, arg /docs, typeVal H, fieldVal P
        // and value v give 'T /docs H P v'.
        tmpPrint.println(type + " " + arg + " " + typeVal + " " +
                         fieldVal + " " + value);

        entryCount++;
    }

    // Discard a list that has not been finished
    public static void discardList()
    {
        if (tmpPrint == null)
        {
            return;
        }

        // Closing the PrintStream also closes the underlying tmpStream before the temp file is
        // deleted.
        tmpPrint.close();
        tmpPrint = null;
        File temp = new File(listDir + '/' + "FileList.tmp");
        temp.delete();
    }

    // Save the current list to disk
    protected static void endList() throws IOException
    {
        if (tmpPrint == null)
        {
            throw (new IOException());
        }

        // The PrintStream close flushes and closes tmpStream, so the IOException from the second
        // close is ignored.
        tmpPrint.close();

        try
        {
            tmpStream.close();
        }
        catch (IOException e)
        {}

        tmpPrint = null;
        tmpStream = null;

        // With no entries, both the existing list file and the temp file are deleted, and a failed
        // delete throws; an empty list therefore needs a list file to exist already.
        if (entryCount == 0)
        {
            File newFile = new File(listDir + '/' + listName);
            if (!newFile.delete())
            {
                throw new IOException();
            }

            File tmpFile = new File(listDir + '/' + "FileList.tmp");

            if (!tmpFile.delete())
            {
                throw new IOException();
            }
        }
        else
        {
            // Otherwise any old list file is removed first, clearing the target so the temp file
            // can be renamed into its place.
            entryCount = 0;

            File newFile = new File(listDir + '/' + listName);

            if (newFile.exists())
            {
                if (!newFile.delete())
                {
                    throw new IOException();
                }
            }

            File tmpFile = new File(listDir + '/' + "FileList.tmp");

            if (!tmpFile.renameTo(newFile))
            {
                throw new IOException();
            }
        }
    }

    // Get the integer code for a certain type
    public static int typeCode(String type) throws ItemNotFoundException
    {
        Object code;

        // Lookup is case-sensitive: 'H' gives 1, but 'h' throws ItemNotFoundException.
        code = typeCodes.get(type);
        if (code == null)
        {
            throw (new ItemNotFoundException());
        }

        return (((Integer) code).intValue());
    }

    // Get the integer code for a certain field
    public static int fieldCode(String field) throws ItemNotFoundException
    {
        Object code;

        code = fieldCodes.get(field);
        if (code == null)
        {
            throw (new ItemNotFoundException());
        }

        return (((Integer) code).intValue());
    }

    // Rewrite the list to incorporate latest changes
    public static void rewriteList(String fname, String newName)
      throws IOException, ItemNotFoundException
    {
        // Both input (FileList.int) and output (newName, overwritten) live in the directory the
        // catalog gives for fname.
        String dbDir = DatabaseCatalog.getPath(fname);
        if (dbDir == null)
        {
            throw (new ItemNotFoundException());
        }

        FileInputStream istream =
            new FileInputStream(dbDir + '/' + "FileList.int");
        FileOutputStream ostream =
            new FileOutputStream(dbDir + '/' + newName);

        DataInputStream istr = new DataInputStream(istream);
        PrintStream pstr = new PrintStream(ostream);

        // The extension table is loaded once and reused to choose a parser for every file.
        ConfigFile ts = MapCommand.loadExt(fname);

        try
        {
            String curr;
            Vector pieces;
            int tval, fval;

            for (;;)
            {
                curr = istr.readLine();
                // End of input returns from inside the try, so finally still closes both streams.
                if (curr == null)
                {
                    return;
                }

                pieces = LineParser.split(curr);
                if (pieces == null)
                {
                    continue;
                }

                // Lines must split into exactly five pieces, the layout addEntry writes; other
                // lines, and lines with unknown type or field letters, are skipped without a log
                // entry.
                if (pieces.size() != 5)
                {
                    continue;
                }

                try
                {
                    tval = typeCode((String) pieces.elementAt(2));
                    fval = fieldCode((String) pieces.elementAt(3));
                }
                catch (ItemNotFoundException e)
                {
                    continue;
                }

                // Kind T treats the argument as a URL prefix and writes every matching file below
                // it; any other kind writes the argument itself, but only if its name ends in a
                // known extension.
                if (((String) pieces.elementAt(0)).equals("T"))
                {
                    walkFiles(fname, pstr, (String)pieces.elementAt(1),
                              fval, ts);
                }
                else
                {
                    String pval =
                        parserFor((String) pieces.elementAt(1), ts);

                    if (pval != null)
                    {
                        // Here the middle value is the type code, e.g. 'F /a.html H P x' with
                        // .html known gives '/a.html 1 1'; walkFiles puts the parser code in that
                        // position instead.
                        pstr.println(pieces.elementAt(1) + " " +
                                     tval + " " +
                                     fval);
                    }
                }
            }
        }
        finally
        {
            try
            {
                istream.close();
                ostream.close();
            }
            catch (IOException e) {}
        }
    }

    protected static boolean isTypeKey(String key)
    {
        if (typeCodes.get(key) == null)
        {
            return (false);
        }

        return (true);
    }

    protected static boolean isFieldKey(String key)
    {
        if (fieldCodes.get(key) == null)
        {
            return (false);
        }

        return (true);
    }

    private static void walkFiles(String dbName,
                                  PrintStream pstr,
				  String urlPrefix, int fval,
				  ConfigFile ts)
    {
	// Normalize the URL prefix
	urlPrefix = UrlUtils.normalizePrefix(urlPrefix);
	// A prefix ending in '|' gets '/' appended, e.g. 'x|' becomes 'x|/'.
	if (urlPrefix.endsWith("|"))
	{
	    urlPrefix = urlPrefix + '/';
	}

	// Map entire URL prefix to a file prefix
	Vector fileMap;
	try
	{
	    fileMap = MapCommand.findMapping(dbName, urlPrefix);
	}
	catch (IOException e)
	{
	    Log.log(logSource(),
		    "(1) Unable to get URL-file mapping for " +
		    urlPrefix,
		    2);

	    return;
	}

	// The mapping is used as matched prefix at index 0 and directory at index 1; any other size is
	// logged at level 2 and the walk stops.
	if (fileMap.size() != 2)
	{
	    Log.log(logSource(),
		    "(2) Unable to get URL-file mapping for " +
		    urlPrefix,
		    2);
	    return;
	}

        // Start at the root of what the user wants scanned
	String path;
	String absPath;
        String relPath;

        String prefix = (String)fileMap.elementAt(0);
        String dir = (String)fileMap.elementAt(1);

        if (!dir.endsWith(String.valueOf('/')))
        {
            dir = dir + '/';
        }

        // The part of urlPrefix beyond the mapped prefix is appended to the directory, e.g. prefix
        // '/docs/', dir '/srv/d/' and urlPrefix '/docs/a' give '/srv/d/a'.
        relPath = urlPrefix.substring(prefix.length());
        path = dir + relPath;

        // Try the path as given, then with a trailing '.'
        for (int m = 0; m < 2; m++)
        {
            // The second pass retries the path with '.' appended; the method returns after the
            // first pass that lists a directory, so at most one directory is read.
            if (m == 1)
            {
                path = path + ".";
            }

            File file = new File(path);

            // A relPath with ".." segments may not lead out of the mapped directory.
            if (!file.exists() || !file.isDirectory() || !MapCommand.isInside(path, dir))
            {
                continue;
            }

            String entry[] = file.list();
            File ndir;

            if (entry == null)
            {
                continue;
            }

            for (int n = 0; n < entry.length; n++)
            {
                ndir = new File(file, entry[n]);

                // Dot-prefixed entries are neither written nor descended into.
                if (entry[n].startsWith("."))
                {
                    continue;
                }

                // Trims one trailing slash so the join below adds exactly one; this reassigns
                // urlPrefix for the remaining entries too.
                if (urlPrefix.endsWith("/"))
		{
                    urlPrefix = urlPrefix.substring(0, urlPrefix.length() - 1);
		}

		absPath = UrlUtils.normalizeUrl(urlPrefix + '/' + entry[n]);

		if (ndir.isDirectory())
		{
		    // A subdirectory recurses with its own normalized URL, which repeats the mapping
		    // lookup at each level.
		    walkFiles(dbName, pstr, absPath, fval, ts);

		    continue;
		}

		String pval = parserFor(entry[n], ts);
		if (pval != null)
		{
		    // Writes URL, parser code and field code, e.g. '/docs/a/x.html 3 1' when .html maps to
		    // a parser whose code is 3 and the field is P.
		    pstr.println(absPath + " " + pval + " " + fval);
		}
            }

            return;
        }
    }

    // Find the parser to handle a given file
    private static String parserFor(String fname, ConfigFile ts)
    {
        // Extensions are tried in the table's enumeration order, and the first case-insensitive
        // suffix match decides. If that match names an unregistered parser, null is returned
        // without trying the remaining extensions.
        Enumeration extlist = ts.propertyNames();

        while (extlist.hasMoreElements())
        {
            String ext = (String) extlist.nextElement();
            String lowerExt = ext.toLowerCase();

            if (fname.toLowerCase().endsWith(lowerExt))
            {
                Object parserCode = ParserRegistry.getParsers().get(ts.getProperty(ext));

                if (parserCode == null)
                {
                    Log.log(logSource(), "Extension file specifies an unknown parser", 1);
                    return (null);
                }

                return (String.valueOf(((Integer) parserCode).intValue()));
            }
        }

        return (null);
    }

    private static String logSource()
    {
        return ("NRCPURL");
    }
}
