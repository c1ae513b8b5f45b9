package itm.nr.search;

import java.util.Vector;

/**
 * <p>
 * Simple first-in, first-out queue.
 * </p>
 * 
 *
 */
public class ConnectionQueue extends Vector {

	/**
	 * Queued items live in this inner vector, so inherited Vector methods see none of them.
	 */
	private Vector items;

	/**
	 * <p>
	 * Constructor for ConnectionQueue.
	 * </p>
	 * 
	 */
    public ConnectionQueue() {
        items = new Vector();
    }

    /**
     * <p>
     * Adds an item to this queue.
     * </p>
     * 
     * @param o Object to add.
     */
    public synchronized void push(Object o)
    {
        items.addElement(o);
    }


    /**
     * <p>
     * Removes the first item of this queue.
     * </p>
     * 
     * @return Object, or null if the queue is empty
     */
    public synchronized Object pop()
    {

        Object o;

    	try {
    	    o = items.elementAt(0);
    	    items.removeElementAt(0);

    	    return o;

    	} catch(ArrayIndexOutOfBoundsException e) {
    	    // An empty queue yields null instead of throwing. run() treats null as nothing
    	    // pending.
    	    return null;
    	}
    }

    /**
     * <p>
     * Removes the item at the specified position from this queue.
     * </p>
     * 
     * @param index of item to remove.
     */
    public synchronized void removeAt(int index)
    {
        // An out-of-range index is ignored silently.
        try {
    	    items.removeElementAt(index);
    	} catch(ArrayIndexOutOfBoundsException e) {
        }
    }

}
// end ConnectionQueue
