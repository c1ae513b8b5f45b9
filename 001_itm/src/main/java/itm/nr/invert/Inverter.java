package itm.nr.invert;

import java.util.Enumeration;

/**
 * Builds an index from documents. The files it writes are described
 * in IndexFileWriter.
 */
public
interface Inverter
{
    /**
     * Indexes the documents of paths into the folder dir.
     * @param paths one String[3] a document: its URL, the local file
     *		it is read from or null to fetch the URL over HTTP, and the
     *		code of its parser (ParserRegistry)
     * @param dir the folder of the index, ending in '/'
     */
    public void invert(Enumeration paths, String dir)
	throws java.io.IOException;

    /** Asks a running invert to stop; it then writes nothing. */
    public void stop();
}
