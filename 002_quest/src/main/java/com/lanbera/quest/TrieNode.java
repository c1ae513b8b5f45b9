package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** 
 * A node in the trie, holding a symbol, a count and its left, middle and
 * right subtrees, which are read and written recursively.
 */
class TrieNode
{
	/**
	 * In the stream the symbol is written as a one-char UTF string; only the first char is read
	 * back.
	 */
	char symbol;
	long count;

	TrieNode left;
	TrieNode middle;
	TrieNode right;

	public TrieNode()
	{
        ;
	}

	public TrieNode(char symbol, long count)
	{
		this.symbol = symbol;
		this.count = count;
	}
	
	/**
	 * Reads only the subtrees, in left, middle, right order. Each subtree is an empty UTF string
	 * if absent, otherwise a symbol, a long count and its own three subtrees. The stream must
	 * follow writeTree() exactly.
	 */
	public void readTree(DataInput in)
		throws IOException
	{
		// an empty string marks a missing subtree
		String strChar = in.readUTF();
		TrieNode node;
		if (strChar.length() > 0)
		{
			long count = in.readLong();
			node = new TrieNode(strChar.charAt(0), count);
			// recurse for each subtree
			node.readTree(in);	
			left = node;	
		}
	
		strChar = in.readUTF();
		if (strChar.length() > 0)
		{
			long count = in.readLong();
			node = new TrieNode(strChar.charAt(0), count);
			// recurse for each subtree
			node.readTree(in);		
			middle = node;	
		}

		strChar = in.readUTF();
		if (strChar.length() > 0)
		{
			long count = in.readLong();
			node = new TrieNode(strChar.charAt(0), count);
			// recurse for each subtree
			node.readTree(in);		
			right = node;	
		}
		
	}
	
	/**
	 * This node's own symbol and count are not written; the parent or caller writes them.
	 * Recursion depth equals tree depth.
	 */
	public void writeTree(DataOutput out)
		throws IOException
	{
		if (left != null)
		{
			out.writeUTF(new Character(left.symbol).toString());
			out.writeLong(left.count);
			left.writeTree(out);
		} else
		{
			out.writeUTF("");	
		}
	
		if (middle != null)
		{
			out.writeUTF(new Character(middle.symbol).toString());
			out.writeLong(middle.count);
			middle.writeTree(out);
		} else
		{
			out.writeUTF("");	
		}

		if (right != null)
		{
			out.writeUTF(new Character(right.symbol).toString());
			out.writeLong(right.count);
			right.writeTree(out);
		} else
		{
			out.writeUTF("");	
		}
					
	}

}
