package itm.nr.admin;

import itm.nr.catalog.$253;

import java.io.PrintStream;
import java.util.Vector;

class ListIndexesCommand extends $80 implements $114
{
    public ListIndexesCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
	$1335 = cmd;
        $892("0 OK");

	Vector names = $253.$936();
	for (int n = 0; n < names.size(); n++)
	{
	    String name = (String) names.elementAt(n);

	    // Null names and names starting with "$" are left out; the rest are sent in double quotes.
	    if (name == null || name.startsWith("$"))
	    {
		continue;
	    }

	    $889("\"" + name + "\"");
	}

        $890();
    }
}
