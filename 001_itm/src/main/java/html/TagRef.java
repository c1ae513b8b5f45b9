package html;

import java.util.Hashtable;

/**
 *      Class for representing a location within an HTML {@link Document} 
 *      where an HTML {@link Tag} occurs. Contains information including
 *      the position within the document, the tag itself, and its
 *      attributes.
 */

public class TagRef {

        /** The tag in question. */
	public Tag tag;
        /** Position in the document (number of characters from the 
            beginning). */
	public int pos;
        /** True if this is an end tag (as opposed to a presentation tag). */
	public boolean isEnd;
        /** The set of attributes. */
	Hashtable attributes;

        /**
         * Constructs a {@link TagRef}.
         *
         * @param t The tag.
         * @param p The position in the document.
         * @param ie Set to true if the tag is an end tag, as opposed to
         *           a presentation tag.
         */
	public TagRef(Tag t, int p, boolean ie) {
		tag = t;
		pos = p;
		isEnd = ie;
	}

        /**
         * Adds an attribute to the tag.
         *
         * @param name The name of the attribute.
         * @param value The value of the attribute.
         */ 
	public void addAttribute(String name, String value) {
		if (attributes == null) {
			attributes = new Hashtable(1);
		}
		attributes.put(name.toLowerCase(), value);
	}

        /**
         * Retrieves the value for the specified attribute name.
         *
         * @param name The name of the attribute.
         * @return the value of the attribute.
         */
	public String getAttribute(String name) {
		if (attributes == null) {
			return null;
		}
		return (String)attributes.get(name.toLowerCase());
	}
}
