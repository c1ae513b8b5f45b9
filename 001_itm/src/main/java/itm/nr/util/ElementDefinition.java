package itm.nr.util;

/**
 * How the parser treats a meta element of the element table.
 */
public class ElementDefinition {

  private boolean stored;
  private boolean keywords;

  /**
   * @param stored whether the element's content is stored with the document
   * @param keywords whether the content is a list of keywords, indexed as a field
   */
  public ElementDefinition (boolean stored, boolean keywords) {
    this.stored = stored;
    this.keywords = keywords;
  }

  public boolean isStored () {
    return stored;
  }

  public boolean isKeywords () {
    return keywords;
  }
}
