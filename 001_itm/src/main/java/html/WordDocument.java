package html;

import word.WordHashtable;

/**
 *	Class for representing a document that also keeps
 *	a table of its words.
 */

public class WordDocument extends Document {

	protected WordHashtable table = null;

        /**
         * Get the stored word table.
         *
         * @return The {@link WordHashtable} of the document.
         */
	public WordHashtable getWordTable() {
		return table;
	}

        /**
         * Assign a word table to the document, unless one is already set.
         *
         * @param table The {@link WordHashtable} of the document.
         */
	void setWords(WordHashtable table) {
		if (this.table == null) {
			this.table = table;
		}
	}
}
