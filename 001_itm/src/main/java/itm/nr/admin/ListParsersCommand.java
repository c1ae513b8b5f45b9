package itm.nr.admin;

import itm.nr.parse.$298;

import java.io.PrintStream;
import java.util.Enumeration;

class ListParsersCommand extends $32 implements $114
{
    public ListParsersCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
	$1335 = cmd;

        $892("0 OK");
	// One quoted line per parser name, in the table's enumeration order.
	Enumeration parsers = $298.$1092().keys();

	while (parsers.hasMoreElements())
	{
	    $889("\"" +
			 (String) parsers.nextElement() +
			 "\"");
	}

        $890();
    }
}
