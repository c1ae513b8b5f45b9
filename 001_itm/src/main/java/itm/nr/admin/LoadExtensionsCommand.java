package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class LoadExtensionsCommand extends $32 implements $114
{
    public LoadExtensionsCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    public void $333(final $165 cmd)
    {
	$1335 = cmd;

        // "0 OK" is sent before loading, and IOException from etc/Ext.lst is ignored, so the reply
        // never reports failure.
        $892("0 OK");

	try
	{
	    $76("etc" + '/' + "Ext.lst");
	}
	catch (IOException e)
	{}

        $890();
    }
}
