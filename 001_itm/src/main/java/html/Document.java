package html;

/**
 *	Class for representing an HTML document, the document in which
 *	a {@link TagRef} locates its {@link Tag}.
 */

public class Document {
}
