package word;

import java.util.Hashtable;

/**
 *	Class for representing the table of the words of a document.
 */

public class WordHashtable extends Hashtable {
}
