/*
 * Holds one catalog entry: a name, four integers and a flag, all public and set either one by one
 * or together by the full constructor, with a field-by-field clone and a one-line text form.
 */
package itm.nr.catalog;

/**
 * Container for database file entries in the <code>DatabaseCatalog</code>.
 *
 * @see itm.nr.catalog.DatabaseCatalog
 */
public class CatalogEntry implements Cloneable {
	
  public String name;
  
  public int first;
  public int second;
  public int third;
  public int fourth;
  
  public boolean flag;
  
  /**
   * Creates an empty entry.
   */
  public CatalogEntry () {
	super();
  }
  
  /**
   * Standard constructor.
   * @param name the name of the database
   */
  public CatalogEntry (String name, int first, int second, int third, int fourth,
                       boolean flag) {
    super();
	
	this.name = name;
    this.first = first;
    this.second = second;
    this.third = third;
	this.fourth = fourth;
	this.flag = flag;
  }
  
  /**
   * Because this class implements Cloneable, super.clone already copies every field and the catch
   * branch cannot run; name is shared, not copied.
   */
  public synchronized Object clone () {
    try {
      CatalogEntry x = (CatalogEntry) super.clone();
      
      x.name = name;
      x.first = first;
      x.second = second;
      x.third = third;
      x.fourth = fourth;
	  
	  x.flag = flag;
      
      return x;
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }
  
  /**
   * Joins the fields with single spaces, for example name "db", 1, 2, 3, 4, true gives "db 1 2 3 4
   * T"; a null name prints as "null".
   */
  public String toString () {
    return (new StringBuffer(String.valueOf(name)))
               .append(" ").append(String.valueOf(first))
               .append(" ").append(String.valueOf(second))
               .append(" ").append(String.valueOf(third))
               .append(" ").append(String.valueOf(fourth))
			   .append(" ").append((flag) ? "T" : "F")
               .toString();
  }
}
