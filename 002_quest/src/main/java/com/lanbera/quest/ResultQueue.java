/*
 * Keeps TreeNode items in a Vector ordered by indexOfChild comparisons, and treats the front
 * element as the current item. addItem inserts, compareFirst and getFirstPosition look at the
 * front, and removeFirst advances. notifyHit passes a RecordKey to the leading items that compare
 * as 0 with a given node. Every method synchronizes on the queue.
 */
package com.lanbera.quest;

import java.util.Enumeration;
import java.util.Vector;

public class ResultQueue {
  protected StoredItem engine;
  protected Vector items=new Vector();
  public ResultQueue(StoredItem engine) {
    this.engine=engine;
  }
  public String getKey() {
    return engine.getName();
  }
  /**
   * The item goes before the first element for which item.indexOfChild(elem) is negative, or at
   * the end if there is none. With containedOnly set, an item whose sizeOf is -1 is dropped.
   */
  public synchronized void addItem(TreeNode item,boolean containedOnly) {
    DataTypeRegistry store=engine.getPayload();
    if(containedOnly) {
       if(store.sizeOf(item,false)==-1) return;
    }
    for(int i=0;i<items.size();i++) {
      TreeNode elem=(TreeNode)items.elementAt(i);
      if(item.indexOfChild(elem)<0) {
        items.insertElementAt(item,i);
        return;
      }
    }
    items.addElement(item);
  }
  public synchronized Enumeration elements() {
    return items.elements();
  }
  public synchronized void removeFirst() {
    if(items.size()==0) return;
    items.removeElementAt(0);
  }
  public synchronized int compareFirst(TreeNode item) {
    if(items.size()==0) return 1;
    TreeNode first=(TreeNode)items.firstElement();
    return first.indexOfChild(item);
  }
  /**
   * The loop stops at the first element that does not compare as 0, so only the run of matching
   * items at the front is given the key.
   */
  public synchronized void notifyHit(TreeNode item,RecordKey key) {
      for(int i=0;i<items.size();i++) {
        TreeNode elem=(TreeNode)items.elementAt(i);
        if(elem.indexOfChild(item)!=0) break;
        elem.hasRecord(key);
      }
  }
  public synchronized void notifyHits(TreeNode item,Enumeration hits) {
      while(hits.hasMoreElements()) {
         RecordKey key=(RecordKey)hits.nextElement();
         notifyHit(item,key);
      }
  }
  public synchronized boolean hasItems() {
    if(items.size()>0) return true;
    return false;
  }
  public synchronized long getFirstPosition() {
    if(!hasItems()) return -1;
    TreeNode first=(TreeNode)items.firstElement();
    DataTypeRegistry store=engine.getPayload();
    return store.sizeOf(first,false);
  }
}
