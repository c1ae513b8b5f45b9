package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class IndexInfoCommand extends $80 implements $114
{
    public IndexInfoCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
	$1335 = cmd;
        Vector args = $1335.$547();
        String indexName;
        String desc;

        try
        {
            indexName = (String) args.elementAt(0);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Unlike delete and rename, every reply here, errors included, is closed with $890().
            $892("1 Syntax Error");
	    $890();
            return;
        }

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
            desc = $253.$939(indexName);
        }
        catch (ItemNotFoundException e)
        {
            $892("12 No such NRindex");
	    $890();
            return;
        }
        catch (IOException e)
        {
            $892("12 No such NRindex");
	    $890();
            return;
        }

	$892("0 OK");
	// A null description gives "0 OK" with no data line.
	if (desc != null)
	{
	    $889("\"" + desc +"\"");
	}
        $890();
    }
}
