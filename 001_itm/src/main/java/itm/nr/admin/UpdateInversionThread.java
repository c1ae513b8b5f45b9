package itm.nr.admin;

import itm.nr.catalog.CatalogState;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.invert.IndexFileWriter;
import itm.nr.invert.IncrementalIndexer;
import itm.nr.util.CommonUtils;
import itm.nr.util.LineParser;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Runs an inversion for one database on its own thread, started by the constructor.
 */
public class UpdateInversionThread extends InversionThread implements FileListUser
{
    // For the current indexing operation
    private IncrementalIndexer indexer;

    // The name of the directory holding the index
    private String indexDir;

    // The number of files added in the last indexing run
    private int modifiedCount;

    public UpdateInversionThread(String dbName, boolean activateOnSuccess)
    {
        super (dbName, activateOnSuccess, true);

	// A catalog failure leaves rebuild false and the message in statusMessage; the thread still starts.
	boolean rebuild = false;
	try
	{
	    rebuild = DatabaseCatalog.getFieldStatus(dbName);
	} catch (ItemNotFoundException ex)
	{
	    statusMessage = "Unable to access field status";

	    Log.log(logSource(),
		    statusMessage + 
			": " + dbName,
		    1);
	} catch (IOException ex)
	{
	    statusMessage =
		"Unable to use database catalog during inversion";
	    Log.log(logSource(),
		    statusMessage,
		    1);
	}

	setRebuild(rebuild);
        start();
    }

    protected void activateIfRequested()
    {
	try
	{
	    // The catalog is updated one way when files were added and the other way when none were.
	    if (modifiedCount > 0)
	    {
		DatabaseCatalog.incrementUpdateVersion(workName);
	    }
	    else
	    {
		DatabaseCatalog.clearDatabase(workName);
	    }
	}
	catch (ItemNotFoundException ex)
	{
	    statusMessage = "Unable to access next update value";
	    Log.log(logSource(),
		    statusMessage + 
			": " + workName,
		    1);
	}
	catch (IOException ex)
	{
	    statusMessage =
		"Unable to use database catalog during version update";
	    Log.log(logSource(),
		    statusMessage,
		    1);
	}

        IndexFileWriter.write(indexDir, "index.mv", indexer);
	indexer.finish();

	// When the working name differs from baseName, the old baseName entry is removed and replaced by a
	// copy of the working one. The working entry is then deleted. workName changes only after every
	// step succeeds; a failure is logged.
	if (!workName.equals(baseName))
	{

	    try
            {
                // Remove existing catalog entry
                try
                {
		    DatabaseCatalog.setState(baseName,
				       CatalogState.STATE_INACTIVE);
                    DatabaseCatalog.removeDatabase(baseName);
                }
                catch (ItemNotFoundException ex)
                {
                    // The catalog doesn't exist yet
                }

                // Create a copy of the inverted database
		DatabaseCatalog.copyDatabase(workName,
					       baseName);

                DatabaseCatalog.removeDatabase(workName);
		Scheduler.removeUser(workName);

		workName = baseName;
            }
            catch (Exception e)
            {
		Log.log(logSource(),
			e,
			"while copying back temp database");
            }
	}

	// Runs last so the superclass sees the final workName.
	super.activateIfRequested();
    }

    // Update the contents of the index when the file list is changed
    protected boolean processFileList(String listName)
      throws IOException, ItemNotFoundException
    {

        // With index.mod present, '+' lines rebuild FileList.lst and '-' lines are passed to the
        // indexer as removals. Otherwise the superclass reads FileList.fst; listName is not used.
        String dbDir = DatabaseCatalog.getPath(workName);
        indexDir = dbDir + '/';

        // If a modification file exists, perform an incremental update
        String modPath = indexDir + "index.mod";
        File modFile = new File(modPath);

        String line;

	indexer = new IncrementalIndexer(indexDir);

        modifiedCount = 0;
        if (modFile.exists())
        {
            Vector fields;
            int pType;
            int fType;
            DataInputStream modStream = null;
            PrintStream tmp = null;

            // Read existing modification file and create the file list from it
            modStream = new DataInputStream(
              new FileInputStream(modPath));

            tmp = new PrintStream(
              new FileOutputStream(indexDir + "FileList.lst"));

            for (;;)
            {
                try
                {
                    line = modStream.readLine();
                }
                catch (IOException e)
                {
                    Log.log(logSource(), e, "Reading modification file");
                    break;
                }

                if (line == null)
                {
                    break;
                }

                fields = LineParser.split(line);

                // Field 1 is the file name; '+' lines also need type and field names at 2 and 3,
                // and unknown ones are skipped, as are empty lines.
                if (line.startsWith("+"))
                {
		    try
		    {
			pType = IndexAdmin.typeCode((String)fields.elementAt(2));
			fType = IndexAdmin.fieldCode((String)fields.elementAt(3));
		    }
		    catch (ItemNotFoundException ex)
		    {
			continue;
		    }

                    // Same "name typecode fieldcode" shape that rewriteList writes.
                    tmp.println(fields.elementAt(1) + " " +
                      			pType + " " +
                      			fType);

                    modifiedCount++;
                }
                else if (line.startsWith("-"))
                {
                    indexer.removeFile((String)fields.elementAt(1));
                }
                else
                {
                    Log.log(logSource(),
                      "Invalid line in modification file",
                      2);
                    continue;
                }
            }

            try
            {
                tmp.close();
                modStream.close();
            }
            catch (IOException e) {}

            // PrintStream keeps write errors, such as a full disk, to itself; a file list not
            // written whole fails the update and keeps index.mod.
            if (tmp.checkError())
                throw new IOException();

            CommonUtils.deleteFile(logSource(), modPath);
            indexer.endModifications();

	    // Removal-only updates return false.
	    if (modifiedCount <= 0)
		return false;

	    return true;
        }

	return super.processFileList("FileList.fst");
    }

    private String logSource()
    {
        return ("UpdateInversionThread");
    }
}
