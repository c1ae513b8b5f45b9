package itm.nr.parse;

import itm.nr.util.DocumentText;
import itm.nr.util.FieldTable;

import java.io.IOException;
import java.util.Vector;

/**
 * abstract ancestor of the document parsers. The caller opens a
 * DocumentSource and sets it as source; parse then returns the text of
 * the document and leaves what is to be indexed in segments: the
 * contents as kind 1, each field value as its field code. */
public abstract class DocumentParser {

  /** characters of a document kept as its contents. */
  public static final int MAX_CONTENTS_LENGTH = 256;
  /** characters of a quoted attribute; a longer one is dropped. */
  public static final int MAX_ATTRIBUTE_LENGTH = 4096;

  /** text of the document parsed last. */
  public static DocumentText text = new DocumentText();
  /** TextSegments of the document parsed last. */
  public static Vector segments = new Vector();

  /** the document to parse. */
  public DocumentSource source;
  /** position in the source that parse reached. */
  protected int parsedLength;
  protected FieldTable fieldTable;
  protected StringBuffer leadingText = new StringBuffer();

  public DocumentParser(FieldTable fieldTable) {
    this.fieldTable = fieldTable;
  }

  public abstract DocumentText parse()
      throws IOException;

  public abstract void splitNodes(int nodeType, ParseResult nodes)
      throws IOException;

  public abstract StringBuffer getLeadingText();

  /** moves the source offset characters past start. */
  public void seek(int start, int offset)
      throws IOException {
    source.seek(start + offset);
  }
}
