package itm.nr.search;

/**
 * The base of the connections that search the active NRindex. For now it 
 * holds only the wait that ConnectionRegistry averages.
 */

public abstract class SearchController {

  /**
   * How many milliseconds the last request waited for a searcher; 0 if none.
   */
  protected int lastWait = 0;

  /**
   * @return How many milliseconds the last request waited for a searcher.
   */
  public int getLastWait() {
    return lastWait;
  }
}
