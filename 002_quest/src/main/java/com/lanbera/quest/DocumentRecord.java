package com.lanbera.quest;

/**
* DocumentRecord: fields describing a document.
*/

class DocumentRecord
{
	/**
	 * Plain holder whose fields are set directly within the package.
	 */
	long requestId;

	String name;
	String highlightWords;
	boolean isDirectory;

	String title;
	String description;

	boolean foldAccents;

}
