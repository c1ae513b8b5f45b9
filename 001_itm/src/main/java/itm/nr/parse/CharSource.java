package itm.nr.parse;

import java.io.IOException;

/** abstract ancestor for read-only character sources. */
public abstract class CharSource {

  /** name of derived class. */
  protected String className;

  /**
   * Throws an IOException once the data is used up.
   */
  public abstract char read()
      throws IOException;

  public abstract void seek(int pos)
      throws IOException;

  public abstract int position();

  /**
   * Does nothing unless a subclass overrides it.
   */
  public void close() {}
}
