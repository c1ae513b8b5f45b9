package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class RenameIndexCommand extends $80 implements $114
{
    public RenameIndexCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
        $1335 = cmd;
        Vector args = $1335.$547();
        String oldName;
        String newName;

        try
        {
            // Both names are required.
            oldName = (String) args.elementAt(0);
            newName = (String) args.elementAt(1);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            $892("1 Syntax Error");
            return;
        }

	// Only the old name is mapped; the new name is used as given.
	try
	{
	    String mapped = $253.$948(oldName);
            $253.$951(mapped);
	    oldName = mapped;
	}
	catch (Exception e)
	{}

        try
        {
            $253.$947(oldName, newName);
        }
        catch (ItemNotFoundException e)
        {
            // Both failure kinds give the same reply.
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
