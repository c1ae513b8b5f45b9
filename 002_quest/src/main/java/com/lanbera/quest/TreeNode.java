/*
 * Tree node contract on top of RecordStore: child count and lookup, title setting, and reading and
 * writing its fields through DataInput and DataOutput.
 */
package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface TreeNode extends RecordStore 
{
	public static final int TYPE_LEAF = 0;
	public static final int TYPE_FOLDER = 1;

	public int getChildCount();
    public int indexOfChild(Object child);
    public void setTitle(String newTitle);
	public void readFields( DataInput src )
		throws IOException;
	public void writeFields( DataOutput dest )
		throws IOException;
	public TreeNode getChild(int n);
 
}
