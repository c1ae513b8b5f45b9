package itm.nr.admin;

/**
 * Marks the classes that write or read the file lists of an index:
 * FileList.int, FileList.lst and FileList.fst, and index.mod.
 */
public interface FileListUser
{
}
