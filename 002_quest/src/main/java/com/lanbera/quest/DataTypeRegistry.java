package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A registry of data types that can calculate and store values
 * for TreeNode objects.
 *
 * @see TreeNode
 * 
 */
public interface DataTypeRegistry {

	public Enumeration enumerateTypes();
	public void removeType(int id);

	/**
	 * Perform the query to extract the size of the data type
	 * being stored in the node.
	 * @param node The node to calculate the size of.
	 */
	public long sizeOf(TreeNode node);

	/**
	 * Calculate the size of the node.
	 *
	 * @param node The TreeNode to calculate the size of.
	 * @param useConstants Selects how the size is calculated.
	 */
	public long sizeOf(TreeNode node, boolean useConstants);

	public void storeValue(TreeNode node, long value);

	/*
	 * Serialization methods
	 */

	public void readTypes(DataInput in) throws IOException;
	/**
	 * readTypes must consume exactly the bytes that writeTypes produced, in the same order.
	 */
	public void writeTypes(DataOutput out) throws IOException;

}
