package com.lanbera.quest;

import java.io.IOException;

/**
* RecordSource represents collection of Record Header objects
*
* Implements all methods needed for accessing records
*/

public interface RecordSource
{
	/**
	* Gets the name of the internal source.
	*/

	public abstract String getTitle();

	/**
	* Gets the number of records
	*/

	public abstract int getCount();
	
	/**
	* Gets the size of this source
	*/

	public abstract long getSize();

	/**
	* Get the data-type registry covered by this source.
	*/

	public abstract DataTypeRegistry getIndex();

	/**
	* Load records from the source into the given node.
	*/

	public abstract void readInto (TreeNode root, long max, int maxAttempts)
		throws IOException, FormatException;

	/**
	* Close the source.
	*/

	public abstract void close()
		throws IOException, FormatException;

} // RecordSource
