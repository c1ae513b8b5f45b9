package com.lanbera.quest;

/**
* DocumentRecord: fields describing a document.
*/

class DocumentRecord
{
	/**
	 * Plain holder whose fields are set directly within the package.
	 */
	long lastModified;

	String name;
	String path;
	boolean isDirectory;

	String title;
	String description;

	boolean hidden;

}
