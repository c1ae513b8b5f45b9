package itm.nr.search;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServerCatalog;
import itm.nr.util.ServerProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The base of the connections that search the active NRindex. Each 
 * request waits for a searcher from the SearcherAllocator, is searched, 
 * and is answered:
 * <pre>
 * NRSP/1.0 0 OK           the status line
 * SERVER host:port        the header, the server that answers
 * FREQ 2                  a RAW reply: the result as it prints itself
 * URL ...
 * END
 * </pre>
 * Any other format writes result pages through the ResultPager, and the 
 * reply gives the FREQ line and the ADDRESS of the first page instead.
 */

public abstract class SearchController implements ErrorReplies, NrspConstants {

  /**
   * How many milliseconds the last request waited for a searcher; 0 if none.
   */
  protected int lastWait = 0;

  /**
   * The request being served.
   */
  protected CommandParser request;

  /**
   * Writes the result pages; null without an allocator.
   */
  protected ResultPager pager;

  private SearcherAllocator allocator;
  private PrintStream out;
  private SearchHandler searcher;

  /**
   * @param allocator Lends the searchers; null for a connection that is 
   * only refused.
   * @param out Where the replies go.
   */
  public SearchController(SearcherAllocator allocator, PrintStream out) {
    this.allocator = allocator;
    this.out = out;
    if(allocator != null)
      pager = new ResultPager(this, allocator.getDatabaseName());
  }

  public abstract void log(String text, int level);

  public abstract void logError(Exception e, String text);

  public abstract int getNumber();

  /**
   * @return host:port of this server, or LOCALHOST.
   */
  public abstract String getHostLabel();

  /**
   * Writes a result in a format other than RAW.
   *
   * @param withStatus True for the whole reply, which opens with the status 
   * line; false for the part of one server.
   */
  public abstract void replyResult(NrspResponse response, boolean withStatus)
    throws IOException;

  /**
   * @return How many milliseconds the last request waited for a searcher.
   */
  public int getLastWait() {
    return lastWait;
  }

  /**
   * Called by the allocator before it wakes this connection.
   */
  public synchronized void setSearcher(SearchHandler searcher) {
    this.searcher = searcher;
  }

  /**
   * Serves one request.
   *
   * @return false if the connection should end: no searcher can be had.
   */
  public boolean handleRequest(CommandParser request) {
    this.request = request;
    String command = request.getCommand();
    boolean raw = request.getFormat().equals(RAW);

    // result pages need the settings of etc/Server.cfg
    if(!raw && !ServerProperties.isLoaded()) {
      replyError(RAW_ONLY);
      return true;
    }

    long start = System.currentTimeMillis();
    if(allocator == null || !allocator.allocate(this)) {
      replyError(SERVICE_UNAVAILABLE);
      return false;
    }
    try {
      synchronized(this) {
        while(searcher == null)
          wait();
      }
    } catch(InterruptedException e) {
      replyError(SERVICE_UNAVAILABLE);
      return false;
    }
    lastWait = (int) (System.currentTimeMillis() - start);

    Response response;
    if(command.equals(FUZZY))
      response = new FuzzyResult("", getHostLabel());
    else if(command.equals(LIST))
      response = new ListResponse("", getHostLabel());
    else if(command.equals(COUNT))
      response = new CountResponse("", getHostLabel());
    else
      response = new NrspResponse("", getHostLabel());

    try {
      // a CASCADE page is cut from the first base + limit results of every server
      response.search(request.getMode().equals(CASCADE)
        ? new CommandParser(firstResults()) : request, searcher);
    } catch(IOException e) {
      logError(e, "Search failed");
      replyError(SEARCH_ERROR);
      return true;
    } finally {
      release();
    }

    if(request.getMode().equals(CASCADE))
      cascade(response);

    if(raw || !(response instanceof NrspResponse)) {
      replyStatus(REPLY_OK);
      replyHeader();
      response.print(out);
      replyEnd();
      return true;
    }

    try {
      replyResult((NrspResponse) response, true);
      replyEnd();
    } catch(IOException e) {
      logError(e, "Unable to format the result");
      replyError(FORMAT_ERROR);
    }
    return true;
  }

  /**
   * Sends the request for its first results to each alternate server of 
   * the index, adds their replies to the local result and keeps the page 
   * the request asks for. A server that does not answer within its 
   * timeout adds nothing.
   */
  private void cascade(Response response) {
    Vector servers;
    try {
      servers = AlternateServerCatalog.listAlternateServers(
        allocator.getDatabaseName());
    } catch(Exception e) {
      logError(e, "Unable to list the alternate servers");
      servers = new Vector();
    }

    String line = firstResults();
    Vector connections = new Vector();
    for(int i = 0; i < servers.size(); i++) {
      try {
        connections.addElement(new CascadeConnection(
          (AlternateServer) servers.elementAt(i), line, request));
      } catch(IOException e) {
        logError(e, "Unable to reach an alternate server");
      }
    }

    for(int i = 0; i < connections.size(); i++) {
      CascadeConnection connection = 
        (CascadeConnection) connections.elementAt(i);
      try {
        connection.join();
      } catch(InterruptedException e) {
      }
      Response remote = connection.getResult();
      if(remote instanceof NrspResponse)
        ((NrspResponse) response).takeEntries((NrspResponse) remote);
      else if(remote != null)
        response.addFrequency(remote.getFrequency());
    }
    if(response instanceof NrspResponse)
      ((NrspResponse) response).keepPage(request.getBase(), pageLimit());
  }

  /**
   * The request as a RAW CONVERTED_LOCAL line for its results from the 
   * first up to the last of its page.
   */
  private String firstResults() {
    return VERSION + " " + request.getCommand() + " " + RAW + " " 
      + CONVERTED_LOCAL + " " + QUERY + " \"" + request.getQuery() + "\" 0 " 
      + (request.getBase() + pageLimit()) + (request.isVersioned() ? " T" : " F");
  }

  /**
   * The most entries of a page: the request's limit, or the server's 
   * ceiling when it asks for none or more.
   */
  private int pageLimit() {
    int limit = request.getLimit();
    return limit < 1 || limit > ServerProperties.getMaxResults() 
      ? ServerProperties.getMaxResults() : limit;
  }

  /**
   * Gives the searcher back, if this connection holds one.
   */
  public synchronized void release() {
    if(searcher == null)
      return;
    allocator.returnSearcher(searcher);
    searcher = null;
  }

  public void replyStatus(String status) {
    out.println(VERSION + " " + status);
  }

  public void replyHeader() {
    replyServer(getHostLabel());
  }

  public void replyServer(String name) {
    out.println("SERVER " + name);
  }

  public void replyFrequency(int frequency) {
    out.println("FREQ " + frequency);
  }

  /**
   * The address of a result page, between two numbers that the callers 
   * give as 0.
   */
  public void replyAddress(int before, String url, int after) {
    out.println("ADDRESS " + before + " " + url + " " + after);
  }

  public void replyEnd() {
    out.println("END");
  }

  private void replyError(String status) {
    replyStatus(status);
    replyHeader();
    replyEnd();
  }
}
