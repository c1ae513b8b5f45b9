package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.invert.$226;
import itm.nr.invert.$331;
import itm.nr.util.$104;
import itm.nr.util.$91;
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
public class UpdateInversionThread extends $304 implements $175
{
    // For the current indexing operation
    private $331 indexer;

    // The name of the directory holding the index
    private String indexDir;

    // The number of files added in the last indexing run
    private int modifiedCount;

    public UpdateInversionThread(String dbName, boolean fullInvert)
    {
        super (dbName, fullInvert, true);

	// A catalog failure leaves ordering false and the message in $1535; the thread still starts.
	boolean invertOrdering = false;
	try
	{
	    invertOrdering = $253.$929(dbName);
	} catch (ItemNotFoundException ex)
	{
	    $1535 = "Unable to access field status";

	    Log.log(logSource(),
		    $1535 + 
			": " + dbName,
		    1);
	} catch (IOException ex)
	{
	    $1535 =
		"Unable to use database catalog during inversion";
	    Log.log(logSource(),
		    $1535,
		    1);
	}

	$1109(invertOrdering);
        start();
    }

    protected void $1105()
    {
	try
	{
	    // The catalog is updated one way when files were added and the other way when none were.
	    if (modifiedCount > 0)
	    {
		$253.$944($1536);
	    }
	    else
	    {
		$253.$942($1536);
	    }
	}
	catch (ItemNotFoundException ex)
	{
	    $1535 = "Unable to access next update value";
	    Log.log(logSource(),
		    $1535 + 
			": " + $1536,
		    1);
	}
	catch (IOException ex)
	{
	    $1535 =
		"Unable to use database catalog during version update";
	    Log.log(logSource(),
		    $1535,
		    1);
	}

        $226.$806(indexDir, "index.mv", indexer);
	indexer.$1206();

	// When the working name differs from $1537, the old $1537 entry is removed and replaced by a
	// copy of the working one. The working entry is then deleted. $1536 changes only after every
	// step succeeds; a failure is logged.
	if (!$1536.equals($1537))
	{

	    try
            {
                // Remove existing catalog entry
                try
                {
		    $253.$945($1537,
				       3);
                    $253.$952($1537);
                }
                catch (ItemNotFoundException ex)
                {
                    // The catalog doesn't exist yet
                }

                // Create a copy of the inverted database
		$253.$924($1536,
					       $1537);

                $253.$952($1536);
		$356.$1274($1536);

		$1536 = $1537;
            }
            catch (Exception e)
            {
		Log.log(logSource(),
			e,
			"while copying back temp database");
            }
	}

	// Runs last so the superclass sees the final $1536.
	super.$1105();
    }

    // Update the contents of the index when the file list is changed
    protected boolean $1103(String listName)
      throws IOException, ItemNotFoundException
    {

        // With index.mod present, '+' lines rebuild FileList.lst and '-' lines are passed to the
        // indexer as removals. Otherwise the superclass reads FileList.fst; listName is not used.
        String dbDir = $253.$925($1536);
        indexDir = dbDir + '/';

        // If a modification file exists, perform an incremental update
        String modPath = indexDir + "index.mod";
        File modFile = new File(modPath);

        String line;

	indexer = new $331(indexDir);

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

                fields = $91.$252(line);

                // Field 1 is the file name; '+' lines also need type and field names at 2 and 3,
                // and unknown ones are skipped.
                if (line.charAt(0) == '+')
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
                else if (line.charAt(0) == '-')
                {
                    indexer.$1204((String)fields.elementAt(1));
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

            $104.$277(logSource(), modPath);
            indexer.$1208();

	    // Removal-only updates return false.
	    if (modifiedCount <= 0)
		return false;

	    return true;
        }

	return super.$1103("FileList.fst");
    }

    private String logSource()
    {
        return ("UpdateInversionThread");
    }
}
