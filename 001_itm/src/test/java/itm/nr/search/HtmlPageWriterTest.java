package itm.nr.search;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HtmlPageWriterTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void writesTheFirstPageThenTheOthers() throws Exception {
    StringBuilder reply = new StringBuilder("FREQ 12\n");
    for (int i = 1; i <= 12; i++) {
      reply.append("URL 1 10 http://x/" + i + "\nTITLE <T" + i + ">\nSUMMARY s\n");
    }
    NrspResponse r = new NrspResponse(new java.io.DataInputStream(
        new java.io.ByteArrayInputStream(reply.append("END\n").toString().getBytes())));
    File template = dir.newFile("simple.html");
    Files.write(template.toPath(), "<html>\n<!NR_SIMPLE>\n</html>\n".getBytes());
    String prefix = new File(dir.getRoot(), "r").getPath();

    // ten results a page, the default
    HtmlPageWriter pager = new HtmlPageWriter(r, template.getPath(), prefix);
    assertTrue(pager.writePages(true));
    String first = new String(Files.readAllBytes(new File(prefix + "_000.htm").toPath()));
    assertTrue(first.contains("<strong>&lt;T10&gt;</strong>"));
    assertFalse(first.contains("&lt;T11&gt;"));
    assertTrue(first.contains("<a href= \"r_001.htm\""));
    assertFalse(new File(prefix + "_001.htm").exists());

    new PageWriterThread(pager).join();
    String second = new String(Files.readAllBytes(new File(prefix + "_001.htm").toPath()));
    assertTrue(second.contains("&lt;T12&gt;"));
    assertFalse(second.contains("&lt;T10&gt;"));
  }
}
