package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class DeleteIndexCommand extends $80 implements $114
{

    public DeleteIndexCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
        $1335 = cmd;
        Vector args = $1335.$547();
        String indexName;

        try
        {
            // A missing argument throws from elementAt and is answered as a syntax error.
            indexName = (String) args.elementAt(0);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            $892("1 Syntax Error");
            return;
        }

	// The mapped name replaces the given one only if both calls succeed; any failure keeps the
	// name as given.
	try
	{
	    String mapped = $253.$948(indexName);
            $253.$951(mapped);
	    indexName = mapped;
	}
	catch (Exception e)
	{}

        try
        {
	    // Only states 2 and 4 refuse; 1 and any other value go on to delete.
	    switch ($253.$951(indexName))
	    {
		case 1:
		    break;

		case 2:
		    $892("5 Indexing in progress");
		    return;

		case 4:
		    $892("14 Cannot delete active NRindex");
		    return;
	    }

	    $253.$952(indexName);
	    $356.$1274(indexName);
        }
        catch (ItemNotFoundException e)
        {
            $892("12 No such NRindex");
            return;
        }
        catch (IOException e)
        {
            $892("12 No such NRindex");
            return;
        }

	$892("0 OK");
    }
}
