package itm.nr.invert;

/**
 * Marks a class that combines the records of index files.
 * The record format is described in TrieRecord.
 */
public
interface RecordMerger
{
}
