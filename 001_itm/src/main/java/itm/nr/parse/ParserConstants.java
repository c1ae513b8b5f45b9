package itm.nr.parse;

/** defines constants used by DocumentParser class */
public interface ParserConstants {

  /** typeless HTTP link. */
  short DOC_TYPE_HTTP = 0;
  /** plain text link (.txt). */
  short DOC_TYPE_TEXT = 1;
  /** Hypertext Markup Language (.html). */
  short DOC_TYPE_HTML = 2;
  /** Portable Document Format encoded document (.pdf). */
  short DOC_TYPE_PDF = 3;
  /** PostScript encoded document. (.ps). */
  short DOC_TYPE_POSTSCRIPT = 4;
  /** Microsoft Word document (.doc). */
  short DOC_TYPE_WORD = 5;
  /** files in compressed format (tar, zip, tar.gz, etc.). */
  short DOC_TYPE_COMPRESSED = 6;

  /** document elements which are removed from document. */
  short ACTION_REMOVE = 1;
  /** document elements which are discarded and restored 
      during indexing. */
  short ACTION_RESTORE = 2;
  /** document elements to be indexed. */
  short ACTION_INDEX = 3;
  /**
   * Values continue the ACTION numbering from 1 upwards.
   */
  short ACTION_4 = 4;

  /** mode flags */
  int MODE_1 = 0x1;
  /**
   * Mode flags are single bits and can be combined with bitwise or.
   */
  int MODE_2 = 0x2;

  int BLOCK_SIZE = 1000;
  int MAX_DOCUMENT_SIZE = 500000;
  /**
   * Starting size of the byte buffer of each ByteArraySource, which grows for larger documents.
   */
  int DEFAULT_BUFFER_SIZE = 20000;
}
