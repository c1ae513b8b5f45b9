package itm.nr.catalog;

import static org.junit.Assert.*;

import itm.nr.util.ItemNotFoundException;

import java.io.File;
import org.junit.Test;

public class FormatTemplateCatalogTest {

  @Test
  public void setsTheFormatsOfAnIndex() throws Exception {
    String path = DatabaseCatalogTest.fresh("formats");
    new File(FormatTemplateCatalog.getDirectory(), "mine.html").createNewFile();
    assertEquals("graph.html", FormatTemplateCatalog.getFormat("formats", "GRAPH"));

    FormatTemplateCatalog.setFormat("formats", "SIMPLE", " mine.html ");
    assertEquals("mine.html", FormatTemplateCatalog.getFormat("formats", "SIMPLE"));
    assertTrue(FormatTemplateCatalog.isTemplateUsed("mine.html"));
    try {
      FormatTemplateCatalog.setFormat("formats", "SIMPLE", "absent.html");
      fail();
    }
    catch (ItemNotFoundException e) {}

    FormatTemplateCatalog.setFormat("formats", "GRAPH", "");
    assertEquals("", FormatTemplateCatalog.getFormat("formats", "GRAPH"));
    assertEquals(2, FormatTemplateCatalog.loadFormats("formats").size());

    new File(path, "Format.lst").delete();
    assertEquals("graph.html", FormatTemplateCatalog.getFormat("formats", "GRAPH"));
    assertFalse(FormatTemplateCatalog.isTemplateUsed("mine.html"));
  }

  @Test
  public void listsTheTemplates() throws Exception {
    new File(FormatTemplateCatalog.getDirectory(), "listed.html").createNewFile();
    new File(FormatTemplateCatalog.getDirectory(), ".hidden").createNewFile();
    new File(FormatTemplateCatalog.getDirectory(), "folder").mkdir();
    assertTrue(FormatTemplateCatalog.getTemplates().contains("listed.html"));
    assertFalse(FormatTemplateCatalog.getTemplates().contains(".hidden"));
    assertFalse(FormatTemplateCatalog.getTemplates().contains("folder"));
  }
}
