package com.lanbera.quest;

/**
 * Works in conjunction with a passed in RecordQueue to read records
 * in windows of record ids. Whenever a window is exhausted, the range
 * moves on and the task is started again in a new thread, until the
 * limit is passed.
 */

public class PrefetchingSource extends RecordStoreEnumerator
{
    private long limit;
    private CallTask task;
    private long position = 1;

    /**
     * Static, so every instance shares the same window size.
     */
    private static int windowSize = 5000;

    public PrefetchingSource( RecordQueue q, long limit )
    {
        super( q );
        this.limit = limit;
        // The first window covers ids 1 to 5000.
        q.setRange( position, windowSize );
    }

    protected void setTask( CallTask t )
    {
        task = t;
    }

    public RecordKey nextRecord()
    {
        RecordKey k = null;
        // null means the current window is exhausted, so the next one starts at position 5001,
        // then 10001, and so on. The method returns null once position passes limit.
        while ((k = store.nextRecord() ) == null )
        {
            position += windowSize;
            if ( position > limit ) break;
            (( RecordQueue)store).setRange( position, windowSize );
            // setTask() must have been called first. Each window is filled by a fresh thread
            // running the same task.
            Thread t = new Thread( task );
            t.start();
        }

        return k;
    }
}
