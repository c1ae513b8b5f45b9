/*
 * Abstract document container: a subclass opens a URL, then serves its characters one at a time
 * with seek, position and length, and close releases it.
 */
package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

/** abstract for document container  */
public abstract class DocumentSource implements ParserConstants {

  public abstract void open(URL url)
      throws IOException;

  public abstract void close();

  public abstract char readChar()
      throws EOFException, IOException;

  public abstract void seek(int pos)
      throws IOException, EOFException;

  public abstract int position();

  public abstract int length()
      throws IOException;
}
