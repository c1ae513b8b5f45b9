/*
 * Reads two NRSP replies from text, one with a status line and one starting at SERVER. It merges
 * them and prints the merged entries inside the status, header and END of a LocalSearchConnection,
 * then compares the printed reply with the expected text. Reading that reply back and printing it
 * again must give text found in the first printout.
 */
package itm.nr.search;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import org.junit.Test;

public class NrspResponseTest {

  private static NrspResponse read(String reply) throws Exception {
    return new NrspResponse(new DataInputStream(new ByteArrayInputStream(reply.getBytes())));
  }

  @Test
  public void printsAMergedReplyAndReadsItBack() throws Exception {
    NrspResponse update = read("NRSP/1.0 0 OK\nSERVER a:1\nFREQ 2\n"
        + "URL 9 100 http://x/new\nTITLE New\nSUMMARY n\nFIELD author Ann Lee\n"
        + "URL 3 50 http://x/b\nTITLE B\nSUMMARY b\nEND\n");
    // The base reply begins at SERVER without a status line, and its third entry has an empty
    // title.
    NrspResponse base = read("SERVER a:1\nFREQ 3\nURL 5 10 http://x/a\nTITLE A\nSUMMARY a\n"
        + "URL 4 60 http://x/b\nTITLE old B\nSUMMARY\nURL 1 5 http://x/c\nTITLE \nSUMMARY c\nEND\n");
    assertEquals("a:1", update.getServer());
    assertEquals(3, base.getCount());

    NrspResponse merged = new NrspResponse("", "");
    merged.merge(update, base);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true);
    SearchController c = new LocalSearchConnection(null, out);
    c.replyStatus("0 OK");
    // The header prints SERVER LOCALHOST, not the a:1 of the inputs.
    c.replyHeader();
    merged.print(out);
    c.replyEnd();
    String reply = bytes.toString();
    assertEquals("NRSP/1.0 0 OK\nSERVER LOCALHOST\nFREQ 4\n"
        + "URL 9 100 http://x/new\nTITLE New\nSUMMARY n\nFIELD author Ann Lee\n"
        + "URL 5 10 http://x/a\nTITLE A\nSUMMARY a\nURL 3 50 http://x/b\nTITLE B\nSUMMARY b\n"
        + "URL 1 5 http://x/c\nTITLE \nSUMMARY c\nEND\n", reply.replace("\r", ""));

    NrspResponse back = read(reply);
    assertEquals("LOCALHOST", back.getServer());
    assertEquals(4, back.getFrequency());
    bytes.reset();
    back.print(out);
    // print writes the entries without the status, header or END, so its text must sit inside the
    // full reply.
    assertTrue(reply.contains(bytes.toString()));
  }
}
