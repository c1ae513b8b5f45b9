/*
 * Stores counts keyed by character strings in 37 ternary search trees, one per first character,
 * and looks them up by exact or prefix match. storeValue and sizeOf pick the root, then insert and
 * search go left, right or middle by comparing one character at a time. Only the first limit
 * characters of a key are stored. writeTypes and readTypes save and load the roots slot by slot.
 */
package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class TernaryTree implements DataTypeRegistry {
	/**
	 * Slots 0 to 9 hold digits, 10 to 35 letters of either case, and 36 every other character, as
	 * indexFor maps them.
	 */
	private TrieNode [] roots;
	/**
	 * Greatest key depth stored; zero or less means no cap.
	 */
	protected int limit=2;
	
	public TernaryTree(){
		roots=new TrieNode[1+26+10];
	}
	public Enumeration enumerateTypes() {
		Vector v=new Vector();
		for (int i=0;i<roots.length;i++){
			if (roots[i]!=null){
				v.addElement(new RecordQueue(new Character(roots[i].symbol).toString()));
			}
		}
		return v.elements();
	}
	
	public void removeType(int length){
		limit=length;
	}

	public long sizeOf(TreeNode query){
		return sizeOf(query,true);
	}

	/**
	 * The key must have at least one char; a missing root gives -1.
	 */
	public synchronized long sizeOf(TreeNode query,boolean onlyTerminal){
		RecordQueue holder=(RecordQueue) query;
		int index=indexFor(holder.chars[0]);
		TrieNode target=roots[index];
		if (target==null){
			return -1;
		} else {
			return search(target,holder.chars,0,-1,onlyTerminal);
		}
	}

	protected int indexFor(char ch){
		int i=Character.digit(ch,36); //Locale Conformant ?
		if (i==-1){
			return 36;
		} else {
			return i;
		}
	}

	/**
	 * retval carries the count of the last matched node, starting at -1. If the key runs out
	 * first, that count is returned; if the tree runs out first, the result is -1 when
	 * onlyTerminal and that count otherwise. With limit 2 and "ab" stored, "abc" gives -1 exact,
	 * or b's count otherwise.
	 */
	protected long search(TrieNode target,char[] chars,int offset,long retval,boolean onlyTerminal){
		if (offset>=chars.length){
			return retval;
		}
		if (target==null){
			if (onlyTerminal){
				return -1;
			} else {
				return retval;
			}
		}
		char ch=chars[offset];
		if (ch<target.symbol){
			return search(target.left,chars,offset,retval,onlyTerminal);
		} else if (ch>target.symbol){
			return search(target.right,chars,offset,retval,onlyTerminal);
		} else {
			return search(target.middle,chars,offset+1,target.count,onlyTerminal);
		}
	}

	public synchronized void storeValue(TreeNode query,long value){
		RecordQueue holder=(RecordQueue) query;
		int index=indexFor(holder.chars[0]);
		roots[index]=insert(roots[index],holder.chars,0,value);
	}

	/**
	 * New nodes take value; an existing node keeps its count, so storing the same key again leaves
	 * the first value.
	 */
	protected TrieNode insert(TrieNode target,char[] chars,int offset,long value){
		if (limit>0 && offset>=limit){
			return target;
		}
		if (offset>=chars.length){
			return target;
		}
		char ch=chars[offset];
		TrieNode retval;
		if (target==null){
			retval=new TrieNode(ch,value);
		} else {
			retval=target;
		}
		if (ch<retval.symbol){
			retval.left=insert(retval.left,chars,offset,value);
		} else if (ch>retval.symbol){
			retval.right=insert(retval.right,chars,offset,value);
		} else {
			retval.middle=insert(retval.middle,chars,offset+1,value);
		}
		return retval;
	}

	/**
	 * Slots are restored by position, and an empty string marks an empty slot, matching
	 * writeTypes.
	 */
	public void readTypes(DataInput in) throws IOException{
		int size=in.readInt();
		String nodes;
		for (int i=0;i<size;i++){
			nodes=in.readUTF();
			if (nodes.length()==0){
				continue;
			}
			long value=in.readLong();
			TrieNode t=new TrieNode(nodes.charAt(0),value);
			t.readTree(in);
			roots[i]=t;
		}
	}

	public void writeTypes(DataOutput out) throws IOException{
		out.writeInt(roots.length);
		for (int i=0;i<roots.length;i++){
			if (roots[i]==null){
				out.writeUTF("");
			} else {
				out.writeUTF(new Character(roots[i].symbol).toString());
				out.writeLong(roots[i].count);
				roots[i].writeTree(out);
			}
		}
	}
}
