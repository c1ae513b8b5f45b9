package itm.nr.invert;

import itm.nr.parse.ByteArraySource;
import itm.nr.parse.CharSource;
import itm.nr.parse.DocumentSource;
import itm.nr.parse.StreamSource;
import itm.nr.util.ServerProperties;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A document read from a local file, given as a file: URL: kept in
 * memory up to the in-memory length, as HttpSource keeps a fetched one.
 */
public
class FileSource
    extends DocumentSource
{
    private CharSource reader;
    private int contentLength;


    public void open(URL url)
	throws IOException
    {
	URLConnection connection = url.openConnection();
	InputStream in = connection.getInputStream();

	contentLength = connection.getContentLength();
	try {
	    if (contentLength <= ServerProperties.getMaxInMemoryLength())
		reader = new ByteArraySource(in, contentLength);
	    else
		reader = new StreamSource(in);
	} finally {
	    in.close();
	}
    }


    public void close()
    {
	if (reader != null) reader.close();
    }


    public char readChar()
	throws EOFException, IOException
    {
	return reader.read();
    }


    public void seek(int pos)
	throws IOException
    {
	reader.seek(pos);
    }


    public int position()
    {
	return reader.position();
    }


    public int length()
    {
	return contentLength;
    }
}
