package itm.nr.parse;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.CommonUtils;
import itm.nr.util.FieldTable;
import itm.nr.util.ServerProperties;
import itm.nr.util.DocumentText;
import itm.nr.util.TextNode;
import itm.nr.util.ElementDefinition;

import java.io.EOFException;
import java.io.IOException;

/** parses and extracts text from HTML documents. */
public class HtmlParser extends DocumentParser {

  private int pos, limit;
  private int emitted, maxContentLength;
  private StringBuffer overflow;
  private static ElementTable dtd = null;
  private static boolean dtdNotLoaded = true;
  private char lastChar;

  private static final char[] META_SUFFIX = new char[]
      { 't', 'a', ' ' };
  private static final char[] FONT_SUFFIX = new char[]
      { 'o', 'n', 't', ' ' };
  private static final char[] TITLE_CLOSE = new char[]
      { '/', 't', 'i', 't', 'l', 'e', '>' };
  private static final char[] STRONG_SUFFIX = new char[]
      { 't', 'r', 'o', 'n', 'g', '>' };

  private static final int TITLE_REST_INDEX = 3;
  private static final int TITLE_END_INDEX = 6;

  private static final int STATE_TEXT = 0;
  private static final int STATE_TAG_OPEN = 1;
  private static final int STATE_SKIP_TAG = 2;
  private static final int STATE_TITLE_NAME = 3;
  private static final int STATE_HEADER_NAME = 4;
  private static final int STATE_META_NAME = 5;
  private static final int STATE_TITLE_BODY = 6;
  private static final int STATE_HEADER_BODY = 7;
  private static final int STATE_META_BODY = 8;
  private static final int STATE_PARAGRAPH = 9;
  private static final int STATE_COMMENT = 10;
  private static final int STATE_COMMENT_END = 11;

  public HtmlParser() {
    this(null);
  }

  public HtmlParser(FieldTable dc) {
    super(dc);

    if (dtdNotLoaded) {
      try {
        dtdNotLoaded = false;
        dtd = new ElementTable(DatabaseCatalog.getPath(DatabaseCatalog.getIndexingName()),
                            "HTML");
      }
      catch (IOException e) {}
    }

    overflow = new StringBuffer();
  }

  public void splitNodes(int nodeType, ParseResult nodes)
      throws IOException {
    TextNode node = new TextNode();
    node.start = 0;

    switch (nodeType) {
    case 2:
    case 3:
      node.length = source.length();
      nodes.addNode(node);
      break;
    case 1:
      readParagraph(node, nodes);
    default:
      return;
    }
  }

  public DocumentText parse()
      throws IOException {
    DocumentParser.text.reset();
    overflow.setLength(0);
    DocumentParser.segments.removeAllElements();

    limit = source.length();

    int maxParseLength;
    if ((maxParseLength = ServerProperties.getMaxParseLength()) < limit) {
      limit = maxParseLength;
    }

    maxContentLength = ServerProperties.getMaxMetaLength();
    pos = 0;
    emitted = 0;
    lastChar = '\0';

    try {
      parseMain();
    }
    
    finally {
      // combine contents with overflow text
      String output =
          new StringBuffer(DocumentParser.text.getContents().toString())
              .append(overflow.toString()).toString();

      // if the parse was cut short, drop the text after the last whitespace
      int len = output.length();
      for (int i = len; i > 0 && limit < source.length(); i--) {
        if (Character.isSpace(output.charAt(i - 1))) {
          output = output.substring(0, i);
          pos -= len - i;
          break;
        }
      }

      StringBuffer textBuffer = new StringBuffer(output);

      if (normalizeText(textBuffer)) {
        DocumentParser.segments.addElement(new TextSegment(textBuffer,
                                                '\u0001'));
      }

      parsedLength = pos;
    }

    return DocumentParser.text;
  }

  public StringBuffer getLeadingText() {
    try {
      leadingText.setLength(0);
      readLeadingText();
    }
    catch (IOException e) {}
    finally {
      return leadingText;
    }
  }

  public void seek(int start, int offset)
      throws IOException {
    if (start + offset < parsedLength) {
      super.seek(start, 0);
    }
    else if (start < parsedLength) {
      int n = offset - (parsedLength - start);
      super.seek(parsedLength, n);
    }
    else {
      super.seek(start, offset);
    }
  }

  private void parseMain()
      throws IOException {
    char c;
    int state = STATE_TEXT;
    boolean inTitle = false;
    boolean inHeader = false;

    try {
      while (true) {
        c = readBounded();

        switch (state) {
        case STATE_TEXT:
          if (c == '<') {
            state = STATE_TAG_OPEN;
          }
          else {
            emitChar(c);
          }
          break;

        case STATE_TAG_OPEN:
          state = classifyTagStart(c);

          if (inTitle && state == STATE_TITLE_NAME) {
            state = STATE_SKIP_TAG;
          }
          else if (inHeader && state == STATE_HEADER_NAME) {
            state = STATE_SKIP_TAG;
          }
          break;

        case STATE_SKIP_TAG:
          skipRestOfTag(c);
          state = STATE_TEXT;
          break;

        case STATE_TITLE_NAME:
          state = matchTitleName(c);
          break;

        case STATE_TITLE_BODY:
          collectTitleText(c);
          inTitle = true;
          state = STATE_TEXT;
          break;

        case STATE_HEADER_NAME:
          state = matchHeaderName(c);
          break;

        case STATE_HEADER_BODY:
          collectHeaderText(c);
          inHeader = true;
          state = STATE_TEXT;
          break;

        case STATE_META_NAME:
          state = matchMetaName(c);
          break;

        case STATE_META_BODY:
          handleMeta(c);
          state = STATE_TEXT;
          break;

        case STATE_COMMENT:
          state = matchCommentStart(c);
          break;

        case STATE_COMMENT_END:
          skipComment(c);
          state = STATE_TEXT;
          break;
        }

        if (pos > limit) {
          throw new EOFException();
        }
      }
    }
    // we may get here via an EOFException thrown by readBounded
    catch (EOFException e) {
      if (state == STATE_TEXT
          || state == STATE_META_BODY) {
        return;
      }

      // a document that ends inside a tag has no tag end left to skip to
      try {
        skipToTagEnd();
      }
      catch (EOFException end) {}
    }
  }

  private char readBounded()
      throws IOException {
    char c = readChar();
    if (pos > limit) {
      pos--;
      throw new EOFException();
    }
    return c;
  }

  private char readChar()
      throws IOException {
    char c = source.readChar();
    pos++;
    return c;
  }

  private void skipToTagEnd()
      throws IOException {
    while (readChar() != '>') {}
  }

  private void skipRestOfTag(char c)
      throws IOException {
    if (c == '>') {
      return;
    }
    skipToTagEnd();
  }

  private int classifyTagStart(char c) {
    int state = STATE_TEXT;

    if (matchesLower(c, 't')) {
      state = STATE_TITLE_NAME;
    }
    else if (matchesLower(c, 'h')) {
      state = STATE_HEADER_NAME;
    }
    else if (matchesLower(c, 'm')) {
      state = STATE_META_NAME;
    }
    else if (c == '!') {
      state = STATE_COMMENT;
    }
    else {
      if (c == '/'
          || c == '?'
          || CommonUtils.isSkippedTagStart(c)) {
        state = STATE_SKIP_TAG;
      }
      else {
        emitChar('<');
        emitChar(c);
      }
    }

    return state;
  }

  private boolean matchesLower(char c, char lower) {
    if (Character.toLowerCase(c) != lower) {
      return false;
    }
    return true;
  }

  private void collectHeaderText(char c)
      throws IOException {
    while (true) {
      if (c != '<') {
        DocumentParser.text.appendHeaderChar(c);
      }
      else if (matchHeaderClose()) {
        return;
      }

      c = readChar();
    }
  }

  private void collectTitleText(char c)
      throws IOException {
    while (true) {
      if (c != '<') {
        DocumentParser.text.appendTitleChar(c);
      }
      else if (matchTitleClose()) {
        return;
      }

      c = readChar();
    }
  }

  private void handleMeta(char c)
      throws IOException {
    StringBuffer name = new StringBuffer();
    StringBuffer value = new StringBuffer();

    if (!readQuoted(name) || !readQuoted(value)) {
      return;
    }

    skipToTagEnd();

    boolean elementOK = false;
    boolean isKeywords = false;
    String tag = null;
    int n;

    if (dtd != null) {
      n = dtd.indexOf(name.toString());
      elementOK = (n > -1);

      if (elementOK) {
        ElementDefinition element = dtd.getElement(n);

        if (element.isStored()) {
          // limit size of meta content
          if (value.length() > maxContentLength) {
            DocumentParser.text.addMeta(n, value.toString()
                .substring(0, maxContentLength));
          }
          else {
            DocumentParser.text.addMeta(n, value.toString());
          }
        }

        isKeywords = element.isKeywords();
        tag = dtd.getTagName(n);
      }
    }

    if (fieldTable != null) {
      if (normalizeText(value)) {
        if (isKeywords || !elementOK) {
          // optionally also output the value as plain text
          if (ServerProperties.isMetaIndexedAsText()) {
            StringBuffer valueText = new StringBuffer(value.toString());
            DocumentParser.segments.addElement(new TextSegment(valueText,
                                                    '\u0001'));
          }

          // unknown elements are looked up by their attribute name
          if (!elementOK) {
            tag = name.toString();
          }

          // get actual type value
          byte code = fieldTable.fieldCode(tag);

          if (code > 1) {
            DocumentParser.segments.addElement(new TextSegment(value, (char) code));
          }
        }
      }
    }
  }

  private void skipComment(char c)
      throws IOException {
    while (true) {
      if (c == '-' && matchCommentEnd()) {
        return;
      }

      c = readChar();
    }
  }

  private boolean readQuoted(StringBuffer b)
      throws IOException {
    char c;
    int count = 0;
    b.setLength(0);

    // skip to opening quote, but not past the end of the tag
    while ((c = readBounded()) != '\"') {
      if (c == '>') {
        return false;
      }
    }
    // get attribute
    try {
      while (true) {
        c = readChar();
        if (c == '\"' || count >= MAX_ATTRIBUTE_LENGTH) {
          break;
        }
        b.append(c);
        count++;
      }
      if (c == '\"') {
        return true;
      }
      else {
        skipToTagEnd();
      }
    }
    catch (IOException e) {}

    return false;
  }

  private void emitChar(char c) {
    // collapse runs of whitespace and control characters
    if (c <= 32) {
      if (lastChar <= 32) {
        return;
      }
      c = 32;
    }

    if (emitted < MAX_CONTENTS_LENGTH) {
      DocumentParser.text.appendContentsChar(c);
      emitted++;
    }
    else {
      overflow.append(c);
    }

    lastChar = c;
  }

  private void readParagraph(TextNode node,
                                  ParseResult nodes) {
    char c;
    int state = STATE_TEXT;
    pos = 0;

    try {
      while (true) {
        c = readChar();

        switch (state) {
        case STATE_TEXT:
          if (c == '<') {
            state = STATE_TAG_OPEN;
          }
          break;

        case STATE_TAG_OPEN:
          state = classifyParagraph(c);
          break;

        case STATE_SKIP_TAG:
          skipToTagEnd();
          state = STATE_TEXT;
          break;

        case STATE_PARAGRAPH:
          state = finishParagraph(c, node, nodes);
        }
      }
    }

    // end of document
    catch (IOException e) {
      // use c = '>' to force paragraph node to
      // be written out
      finishParagraph('>', node, nodes);
      return;
    }
  }

  private int classifyParagraph(char c) {
    int state = STATE_TEXT;
    if (matchesLower(c, 'p')) {
      state = STATE_PARAGRAPH;
    }
    return state;
  }

  private int finishParagraph(char c,
                                  TextNode node,
                                  ParseResult nodes) {
    if (c != '>') {
      return STATE_SKIP_TAG;
    }

    if (pos > 0) {
      node.length = pos;
      nodes.addNode(node);
      node.start = source.position();
      pos = 0;
    }

    return STATE_TEXT;
  }

  private void readLeadingText()
      throws IOException {
    char c;
    int state = STATE_TEXT;
    boolean nonSpace = false;

    while (true) {
      c = readChar();

      switch (state) {
      case STATE_TEXT:
        if (c == '<') {
          state = STATE_TAG_OPEN;
        }
        else if (Character.isSpace(c)) {
          if (nonSpace) {
            if (normalizeText(leadingText)) {
              return;
            }
            nonSpace = false;
          }
        }
        else {
          leadingText.append(c);
          nonSpace = true;
          // stop when the buffer is full
          if (leadingText.length()
              == 62) {
            if (normalizeText(leadingText)) {
              return;
            }
            nonSpace = false;
          }
        }
        break;

      case STATE_TAG_OPEN:
        if (!matchTagName(c)) {
          if (normalizeText(leadingText)) {
            return;
          }
          nonSpace = false;
        }
        state = STATE_TEXT;
        break;
      }
    }
  }

  private boolean matchTagName(char c)
      throws IOException {
    boolean matched = false;

    if (c == '/') {
      c = readChar();
      matched = matchTagName(c);
    }
    else if (matchesLower(c, 'b')) {
      matched = closeTag();
    }
    else if (matchesLower(c, 'e')) {
      matched = matchEmTag();
    }
    else if (matchesLower(c, 'f')) {
      matched = matchFontTag();
    }
    else if (matchesLower(c, 'i')) {
      matched = closeTag();
    }
    else if (matchesLower(c, 's')) {
      matched = matchStrongTag();
    }
    else if (matchesLower(c, 't')) {
      matched = matchTitleTag();
    }
    else if (c != '>') {
      skipToTagEnd();
    }

    return matched;
  }

  private boolean closeTag() {
    try {
      if (readChar() != '>') {
        skipToTagEnd();
        return false;
      }

      return true;
    }
    catch (IOException e) {
      return true;
    }
  }

  private boolean matchEmTag() {
    char c;
    try {
      if ((c = readChar()) == '>') {
        return false;
      }
      if (!matchesLower(c, 'm')) {
        skipToTagEnd();
        return false;
      }
    }
    catch (IOException e) {
      return false;
    }

    return closeTag();
  }

  private boolean matchFontTag() {
    char c;
    try {
      for (int i = 0; i < FONT_SUFFIX.length; i++) {
        if (!matchesLower
            (c = readChar(), FONT_SUFFIX[i])) {
          if (c != '>') {
            skipToTagEnd();
          }
          return false;
        }
      }

      skipToTagEnd();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  private boolean matchStrongTag() {
    char c;
    try {
      for (int i = 0; i < STRONG_SUFFIX.length; i++) {
        if (!matchesLower
            (c = readChar(), STRONG_SUFFIX[i])) {
          if (c != '>') {
            skipToTagEnd();
          }
          return false;
        }
      }

      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  private boolean matchTitleTag() {
    char c;
    try {
      if ((c = readChar()) == '>') {
        return false;
      }
      if (!matchesLower(c, 't')) {
        skipToTagEnd();
        return false;
      }
    }
    catch (IOException e) {
      return false;
    }

    return closeTag();
  }

  private int matchTitleName(char c)
      throws IOException {
    if (c == '>') {
      return STATE_TEXT;
    }
    else if (!matchesLower(c, 'i')) {
      return STATE_SKIP_TAG;
    }

    for (int i = TITLE_REST_INDEX; i < TITLE_CLOSE.length; i++) {
      c = readChar();
      if (c == '>' && i < TITLE_END_INDEX) {
        return STATE_TEXT;
      }
      else if (!matchesLower(c, TITLE_CLOSE[i])) {
        return STATE_SKIP_TAG;
      }
    }
    return STATE_TITLE_BODY;
  }

  private boolean matchTitleClose()
      throws IOException {
    char c;
    for (int i = 0; i < TITLE_CLOSE.length; i++) {
      if (!matchesLower
          (c = readChar(), TITLE_CLOSE[i])) {
        if (c != '>') {
          skipToTagEnd();
        }
        return false;
      }
    }

    return true;
  }

  private boolean matchCommentEnd()
      throws IOException {
    char c;
    if (readChar() != '-') {
      return false;
    }
    // skip all dashes
    while ((c = readChar()) == '-') {}
    // expect '>'
    if (c != '>') {
      return false;
    }

    return true;
  }

  private int matchHeaderName(char c)
      throws IOException {
    if (c == '>') {
      return STATE_TEXT;
    }

    if (!CommonUtils.isHeadingDigit(c)
        || readChar() != '>') {
      return STATE_SKIP_TAG;
    }

    return STATE_HEADER_BODY;
  }

  private boolean matchHeaderClose()
      throws IOException {
    char c = readChar();

    if (c != '/') {
      if (c != '>') {
        skipToTagEnd();
      }
      return false;
    }

    c = readChar();
    if (!matchesLower(c, 'h')) {
      if (c != '>') {
        skipToTagEnd();
      }
      return false;
    }

    c = readChar();
    if (!CommonUtils.isHeadingDigit(c)) {
      if (c != '>') {
        skipToTagEnd();
      }
      return false;
    }

    if (readChar() != '>') {
      skipToTagEnd();
      return false;
    }

    return true;
  }

  private int matchMetaName(char c)
      throws IOException {
    if (c == '>') {
      return STATE_TEXT;
    }
    else if (!matchesLower(c, 'e')) {
      return STATE_SKIP_TAG;
    }

    for (int i = 0; i < META_SUFFIX.length; i++) {
      c = readChar();
      if (c == '>') {
        return STATE_TEXT;
      }
      else if (!matchesLower(c, META_SUFFIX[i])) {
        return STATE_SKIP_TAG;
      }
    }
    return STATE_META_BODY;
  }

  private int matchCommentStart(char c)
      throws IOException {
    if (c == '>') {
      return STATE_TEXT;
    }
    else if (c != '-') {
      return STATE_SKIP_TAG;
    }
    if (readChar() != '>') {
      return STATE_COMMENT_END;
    }

    return STATE_TEXT;
  }

  private boolean normalizeText(StringBuffer buffer) {
    boolean empty;
    int in = 0;
    int out = 0;
    final int length = buffer.length();
    CharacterEntity entity;

    // resolve escape sequences
    while (in < length) {
      if (in < length - 3
          && buffer.charAt(in) == '&') {
        entity = new CharacterEntity(buffer, in + 1);

        // resolve character entity
        if (entity.isResolved()) {
          buffer.setCharAt(out, Character
              .toLowerCase(entity.getChar()));
          in += entity.length();
        }
        else {
          buffer.setCharAt(out, '&');
        }
      }
      else {
        buffer.setCharAt(out, Character
            .toLowerCase(buffer.charAt(in)));
      }
      in++;
      out++;
    }

    // keep remaining chars
    if (in != out) {
      in = length;
      while (in < buffer.length()) {
        buffer.setCharAt(out++, Character
            .toLowerCase(buffer.charAt(in++)));
      }

      // truncate buffer
      buffer.setLength(out);
    }

    // return true if text is not whitespace
    empty = (new String(buffer).trim().length() <= 0);
    return (!empty);
  }

}
