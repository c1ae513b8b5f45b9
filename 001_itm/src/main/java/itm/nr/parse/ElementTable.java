package itm.nr.parse;

import itm.nr.util.ElementDefinition;
import itm.nr.util.LineParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * the meta elements a parser knows, read from the file named after
 * its section in the folder of an index (HTML.lst for HtmlParser).
 * One element a line: its name, its flags and the field it is indexed
 * as, which is its name if none is given. Flag S stores the content
 * with the document, flag K indexes it as the field; for example
 * "description S", "keywords K", "dc.creator K author". An element's
 * code is its place in the file, from 0. */
public class ElementTable {

  private Vector names = new Vector();
  private Vector tags = new Vector();
  private Vector elements = new Vector();

  public ElementTable(String dbPath, String section)
      throws IOException {
    BufferedReader in = new BufferedReader(
        new FileReader(dbPath + '/' + section + ".lst"));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        Vector words = LineParser.split(line);
        if (words == null) {
          continue;
        }

        String name = (String)words.elementAt(0);
        String flags = (words.size() > 1)
            ? ((String)words.elementAt(1)).toUpperCase() : "";
        names.addElement(name.toLowerCase());
        tags.addElement((words.size() > 2) ? words.elementAt(2) : name);
        elements.addElement(new ElementDefinition(flags.indexOf('S') >= 0,
                                                  flags.indexOf('K') >= 0));
      }
    }
    finally {
      in.close();
    }
  }

  /** code of the named element, -1 if unknown; case is ignored. */
  public int indexOf(String name) {
    return names.indexOf(name.toLowerCase());
  }

  public ElementDefinition getElement(int n) {
    return (ElementDefinition)elements.elementAt(n);
  }

  /** name of the field the element is indexed as. */
  public String getTagName(int n) {
    return (String)tags.elementAt(n);
  }
}
