/*
 * Holds one parsed document's metadata fields, its DocumentText and an ordered list of TextNode
 * copies that are read back through a cursor. nextNode advances the cursor, atEnd compares it with
 * the node count, and rewind or reset returns it to 0.
 */
package itm.nr.parse;

import itm.nr.util.DocumentText;
import itm.nr.util.TextNode;

import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

/**
 * list of text nodes which are the result of parsing a document.
 */
public class ParseResult implements ParserConstants {

  public URL url;
  public int size;
  public int page;
  public short type;

  /** associated document text. */
  protected DocumentText text;
  /** for accessing nodes sequentially. */
  protected Vector nodes = new Vector();
  /**
   * Index of the node nextNode returns next; it equals nodeCount once every node has been read.
   */
  protected int nodeIndex = 0;

  public ParseResult() {
    size = 0;
    type = 0;
    text = new DocumentText();
    page = -1;
  }

  public void addNode(TextNode node) {
    if (node == null) {
      return;
    }

    // Stores node.clone() rather than the caller's object, because callers such as HtmlParser
    // reuse one node for every paragraph.
    nodes.addElement(node.clone());
  }

  public TextNode nextNode() {
    // No bounds check: call atEnd first, since Vector.elementAt throws past the last node.
    TextNode node = (TextNode)nodes.elementAt(nodeIndex);
    nodeIndex++;
    return node;
  }

  public void reset() {
    url = null;
    size = 0;
    type = 0;
    page = -1;
    // Clears the nodes and the read index, but the text stays as it is.
    nodes.removeAllElements();
    nodeIndex = 0;
  }

  public int nodeCount() {
    return nodes.size();
  }

  public void rewind() {
    nodeIndex = 0;
  }

  public boolean atEnd() {
    if (nodeIndex != nodeCount()) {
      return false;
    }

    return true;
  }

  public void appendTitle(String s) {
    text.appendTitle(s);
  }

  public void appendContents(String str) {
    text.appendContents(str);
  }

  public DocumentText getText() {
    return text;
  }

  public void addMeta(int code, String value) {
    text.addMeta(code, value);
  }

  public void dump(PrintStream s) {
    // The cursor is saved and restored so that dumping does not disturb a read in progress.
    int save = nodeIndex;

    s.println("URL: " + url);
    s.println("documentType: " + type);
    s.println("documentSize: " + size);
    s.println("title: " + text.getTitle().toString());
    s.println("contents: " + text.getContents()
        .toString());
    s.println("page: " + page);

    rewind();
    while (!atEnd()) {
      TextNode node = nextNode();
      node.dump(s);
    }

    nodeIndex = save;
  }
}
