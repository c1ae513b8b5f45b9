package itm.nr.search;

import itm.nr.util.Log;

import java.io.IOException;

/** Writes the pages of a result after the first, which ResultPager
    has written, while the reply goes out. **/

public class PageWriterThread extends Thread
{
  private HtmlPageWriter pager;

  public PageWriterThread( HtmlPageWriter pager )
  {
    this.pager = pager;
    start();
  }

  public void run()
  {
    try
      { pager.writePages( false ); }
    catch( IOException e )
      { Log.log( "PageWriterThread", e, "Unable to format the other pages" ); }
  }
}
