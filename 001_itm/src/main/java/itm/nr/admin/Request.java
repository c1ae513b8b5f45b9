package itm.nr.admin;

import itm.nr.util.LineParser;

import java.util.Vector;

/**
 * One request line of the admin protocol:
 * <pre>NRCP/1.0 TARGET COMMAND args...</pre>
 * Arguments are separated by white space; text between double quotes is one 
 * argument. A request for another server is the same line preceded by that 
 * server's address:
 * <pre>host:port NRCP/1.0 TARGET COMMAND args...</pre>
 */

public class Request {

  /**
   * The tag that every request and every status reply starts with.
   */
  private static final String ID = "NRCP/1.0";

  /**
   * The line as it was received.
   */
  private String line;

  /**
   * The host of the server the request is for; "" for this server.
   */
  private String proxyHost;

  /**
   * The port of the server the request is for.
   */
  private int proxyPort;

  /**
   * The line without the address of the other server.
   */
  private String proxyRequest;

  private String target;

  private String command;

  private Vector arguments;

  private boolean valid;

  /**
   * Constructor.
   *
   * @param line The request line.
   */
  public Request(String line) {
    this.line = line;
    proxyHost = "";
    proxyPort = 0;
    proxyRequest = line;
    target = "";
    command = "";
    arguments = new Vector();
    valid = false;

    Vector words = LineParser.split(line);

    if(words == null)
      return;

    String first = (String)words.elementAt(0);
    int colon = first.lastIndexOf(':');

    if(!first.equals(ID) && colon > 0) {
      try {
        proxyPort = Integer.parseInt(first.substring(colon + 1));
      } catch(NumberFormatException e) {
        return;
      }

      proxyHost = first.substring(0, colon);
      proxyRequest = line.trim().substring(first.length()).trim();
      words.removeElementAt(0);
    }

    if(words.size() < 3 || !words.elementAt(0).equals(ID))
      return;

    target = (String)words.elementAt(1);
    command = (String)words.elementAt(2);

    for(int i = 3; i < words.size(); i++)
      arguments.addElement(words.elementAt(i));

    valid = true;
  }

  /**
   * The tag that every request and every status reply starts with.
   */
  public static String getId() {
    return ID;
  }

  /**
   * Is the line a request.
   */
  public boolean isValid() {
    return valid;
  }

  /**
   * The target, the group the command belongs to.
   */
  public String getTarget() {
    return target;
  }

  /**
   * The command name.
   */
  public String getCommand() {
    return command;
  }

  /**
   * The arguments after the command name, as strings, without quotes.
   */
  public Vector getArguments() {
    return arguments;
  }

  /**
   * The line as it was received.
   */
  public String getLine() {
    return line;
  }

  /**
   * The host of the server the request is for; "" for this server.
   */
  public String getProxyHost() {
    return proxyHost;
  }

  /**
   * The port of the server the request is for.
   */
  public int getProxyPort() {
    return proxyPort;
  }

  /**
   * The address the line names, host:port; "" for this server.
   */
  public String getSource() {
    return proxyHost.length() > 0 ? proxyHost + ":" + proxyPort : "";
  }

  /**
   * The request to send to the other server: the line without its address.
   */
  public String getProxyRequest() {
    return proxyRequest;
  }
}
