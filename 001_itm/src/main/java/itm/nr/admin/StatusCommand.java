package itm.nr.admin;

import itm.nr.search.$180;

import java.io.PrintStream;

class StatusCommand extends $1 implements $114
{
    public StatusCommand(PrintStream _ps)
    {
        super (_ps, 0);
    }

    /**
     * Replies "0 OK" followed by one line, "T" or "F".
     */
    public void $333(final $165 cmd)
    {
        $1335 = cmd;

        $892("0 OK");
        if ($180.$607())
            $889("T");
        else
            $889("F");
        $890();
    }
}
