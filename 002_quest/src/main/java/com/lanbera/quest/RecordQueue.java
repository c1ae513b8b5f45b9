package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A TreeNode and record store in one. Records can be read from, and written to a
 * single instance in tandem. 
 * 
 * This object maintains a set of records sorted by record id, held in a vector.
 */
public class RecordQueue implements TreeNode
{
    private String key; // identifies these records

    /**
     * Refilled from key by setTitle() and readFields(), so chars always matches the last key set.
     */
    protected char [] chars; // characters of the key

    protected Vector records;
    protected boolean blocking = false; // producers wait while the queue is full

    // initial state
    protected boolean finished = false;
    protected boolean accepting = true;
    /**
     * This cap applies only when blocking is on and the queue is not ranged.
     */
    private final static int MAX_RECORDS = 15;

    // range of record ids accepted when ranged
    protected boolean ranged = false;
    protected long rangeStart;
    protected long rangeEnd;    

    public RecordQueue()
    {
    }

    public RecordQueue(String title)
    {
        setTitle( title );
    }

    public void setTitle( String title )
    {
        // A null title is ignored and the previous key is kept.
        if ( title == null ) return;
        key = title;
        cacheChars();
    }

    private void cacheChars()
    {
        chars = new char[ key.length() ];
        key.getChars( 0, key.length(), chars, 0 );
    }

    //---------------- TreeNode Interface ---------------------------------------------

    public int getChildCount()
    {
        return 1;
    }

    /**
     * Compares the keys; a key ending in '*' matches every key that starts
     * with the part before the '*'.
     */
    public int indexOfChild( Object child)
    {
        // Throws ClassCastException for anything that is not a RecordQueue. Only this key's
        // trailing '*' acts as a wildcard; a '*' in the child's key is compared literally.
        RecordQueue kid = (RecordQueue)child;
        int diff;
        if ( key.endsWith( "*" ) )
        {
            String p = key.substring( 0, key.length() - 1 );
            // For example, "ab*" matches "abc" with 0, while against "b" it returns
            // "ab".compareTo("b"), which is negative.
            if ( kid.key.startsWith( p ) )
                diff = 0;
            else
                diff = p.compareTo( kid.key );
        }
        else
            diff = key.compareTo( kid.key );
        return diff;
    }

    public void readFields( DataInput in ) throws IOException
    {
        key = in.readUTF();
        cacheChars();
    }

    public void writeFields( DataOutput out ) throws IOException
    {
        out.writeUTF( key );
    }


    /**
     * Returns a new node with the key truncated to the given length. When the
     * length reaches past the end of our key we return ourself.
     */
    public TreeNode getChild( int index )
    {
        // With key "abc", getChild(2) returns a new node "ab", getChild(3) returns this node, and
        // getChild(0) returns an empty key.
        if ( index >= key.length() ) return this;
        return new RecordQueue( key.substring( 0, index ) );
    }

    //------------- Queue functionality ---------------------------------------------

    public String toString()
    {
        return key;
    }

    public boolean equals( Object other )
    {
        // Equality compares the key with the other object's string form, so any object whose
        // toString() equals the key counts as equal.
        String ostr = other.toString();
        return key.equals( ostr );
    }

    public void setRange( long rangeStart, int max )
    {
        ranged = true;
        this.rangeStart = rangeStart;
        // The range is inclusive. For example, start 1 and max 5000 cover ids 1 to 5000. This also
        // reopens the queue, but leaves stored records in place.
        this.rangeEnd = rangeStart + max - 1;
        finished = false;
        accepting = true;
    }

    /**
     * Inserts the record in order of record id, merging it with a stored record
     * of the same id. When ranged, records outside the range are not stored.
     * Returns whether the queue is still accepting records.
     */
    public synchronized boolean hasRecord( RecordKey r )
    {
        ensureRecords();
        long snr = r.getRecordId();
        if ( ranged )
        {
            // Out-of-range records are dropped silently.
            if ( snr < rangeStart || snr > rangeEnd )
                return accepting;
        }

        else // non-ranged, cache size determine if we should wait
        {
            // when blocking and full, wait for some to be consumed
            if ( blocking )
            {
                // The size is rechecked after every wakeup; rewind() notifies, so a waiting
                // producer sees accepting go false.
                while (records.size() >= MAX_RECORDS )
                {
                    if ( accepting )
                    {
                        try
                        {
                            // Interrupts are swallowed and the producer keeps waiting.
                            wait();
                        }
                        catch ( InterruptedException ex )
                        {
                        }
                    }
                    else
                        return false;
                }
            }
        }

        // append when the record goes after the last one

        boolean appended = false;
        // Fast path for ids arriving in increasing order.
        if ( records.size() == 0 || snr > ( ( RecordKey ) records.lastElement() ) .getRecordId() )
        {
            appended = true;
            records.addElement( r );
            if ( blocking ) notifyAll();
        }

        // otherwise find its position and sort it into place

        if ( !appended )
        {
            int index = 0;
            for ( Enumeration i = records.elements(); i.hasMoreElements();++index )
            {
                RecordKey el = ( RecordKey ) i.nextElement();
                long elSnr = el.getRecordId();
                if ( snr < elSnr )
                {
                    records.insertElementAt( r, index );
                    if ( blocking ) notifyAll();
                    return accepting;
                }
                if ( snr == elSnr )
                {
                    // An equal id is replaced by a new RecordKey whose sequence is r's plus el's.
                    // The stored key is not modified.
                    RecordKey newElement = new RecordKey( snr, r.getSequence() + el.getSequence() );
                    records.setElementAt( newElement, index );
                    if ( blocking ) notifyAll();
                    return accepting;
                }
            }

            records.addElement( r );
            if ( blocking ) notifyAll();
        }
        return accepting;
    }

    public synchronized void rewind()
    {
        // Stored records are kept, but from now on hasRecord() reports false to producers,
        // including those waiting on a full queue.
        accepting = false;
        notifyAll();
    }

    public synchronized void closeStore()
    {
        // Wakes waiting consumers, so nextRecord() drains what is left and then returns null.
        finished = true;
        notifyAll();
    }


    public synchronized RecordKey nextRecord()
    {
        ensureRecords();
        RecordKey rval = null;

        for ( ;; )
        {
            // while ranged, records are handed out only once the store is closed
            if (( !ranged || finished ) && records.size() > 0 )
            {
                rval = ( RecordKey ) records.firstElement();
                records.removeElementAt( 0 );
                // someone might be waiting...
                notifyAll();
                return rval;
            }
            else if ( finished ) // no more records
                    return null;
            else
            {
                try
                {
                    wait();
                }
                catch ( InterruptedException ex )
                {
                }
            }
        }
    }


    public void setLocked( boolean yn )
    {
        blocking = yn;
    }

    public Enumeration enumerateRecords()
    {
        ensureRecords();
        // Returns a live, unsynchronized view that reflects concurrent inserts and removals.
        return records.elements();
    }

    public synchronized RecordKey getRecord( RecordKey r )
    {
        ensureRecords();
        // The match follows RecordKey's equals(), not the record id ordering.
        int idx = records.indexOf( r );
        if ( idx == -1 ) return null;
        else return ( RecordKey ) records.elementAt( idx );
    }

    private synchronized void ensureRecords()
    {
        // Created lazily. The method is synchronized so that two threads cannot create separate
        // vectors.
        if ( records == null ) records = new Vector();
    }

}
