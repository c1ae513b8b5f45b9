package itm.nr.admin;

import itm.nr.catalog.$253;

import java.io.PrintStream;

class DatabaseNameCommand extends $80 implements $114
{
    public DatabaseNameCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
	$1335 = cmd;
	String dbUsage = $253.$949();

        $892("0 OK");

	// An empty string sends only the OK line.
	if (dbUsage.length() > 0)
	{
	    $889("\"" + dbUsage + "\"");
	}

        $890();
    }
}
