/*
 * Makes a plain file, a file whose name starts with a dot, and a folder in the template directory.
 * It then checks that getTemplates lists only the plain file.
 */
package itm.nr.catalog;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class FormatTemplateCatalogTest {

  @Test
  public void listsTheTemplates() throws Exception {
    // createNewFile returns false if the file exists, so an earlier run's files are no problem.
    new File(FormatTemplateCatalog.getDirectory(), "listed.html").createNewFile();
    new File(FormatTemplateCatalog.getDirectory(), ".hidden").createNewFile();
    new File(FormatTemplateCatalog.getDirectory(), "folder").mkdir();
    assertTrue(FormatTemplateCatalog.getTemplates().contains("listed.html"));
    assertFalse(FormatTemplateCatalog.getTemplates().contains(".hidden"));
    assertFalse(FormatTemplateCatalog.getTemplates().contains("folder"));
  }
}
