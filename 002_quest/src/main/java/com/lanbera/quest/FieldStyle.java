/*
 * Builds a style record for one form field from named parameters or from a semicolon-delimited
 * string. Every numeric or enumerated field starts at -1 and keeps that value when its parameter
 * is absent or its number will not parse. The color and font fields stay null in the same cases.
 * `fromProperties` looks up keys formed as the field prefix plus a suffix such as ".width" through
 * the host. `parse` assigns fields by their position in the string.
 */
package com.lanbera.quest;

import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;
import java.util.Vector;

class FieldStyle {
  /**
   * Taken from the ".desc" parameter, or from ".label" when ".desc" is absent; it is null if
   * neither is present.
   */
  String description;
  int width = -1;
  int height = -1;
  int posX = -1;
  int posY = -1;
  Color color;
  Color bgColor;
  int align = -1;
  int titleAlign = -1;
  int type = -1;
  int fontSize = -1;
  int fontStyle = -1;
  Font font;

  /**
   * Each key is the given prefix plus a fixed suffix, looked up through `appHost`. A value that is
   * present but not a number is silently dropped, so for example ".width=abc" leaves `width` at
   * -1.
   */
  static FieldStyle fromProperties(String fieldNum, AppHost appHost) {
    FieldStyle f = new FieldStyle();
    
    String val = appHost.lookupParameter(fieldNum + ".desc");
    if (val == null) val = appHost.lookupParameter(fieldNum + ".label");
    f.description = val;

    val = appHost.lookupParameter(fieldNum + ".width");
    if (val != null) {
      try {
        f.width = Integer.parseInt(val);
      }
      catch (NumberFormatException nfe) { }
    }

    val = appHost.lookupParameter(fieldNum + ".height");
    if (val != null) {
      try {
        f.height = Integer.parseInt(val);
      }
      catch (NumberFormatException nfe) { }
    }

    val = appHost.lookupParameter(fieldNum + ".x");
    if (val != null) {
      try {
        f.posX = Integer.parseInt(val);
      }
      catch (NumberFormatException nfe) { }
    }

    val = appHost.lookupParameter(fieldNum + ".y");
    if (val != null) {
      try {
        f.posY = Integer.parseInt(val);
      }
      catch (NumberFormatException nfe) { }
    }

    val = appHost.lookupParameter(fieldNum + ".color");
    if (val != null) {
      f.color = ColorUtil.parseColor(val);
    }

    val = appHost.lookupParameter(fieldNum + ".bgcolor");
    if (val != null) {
      f.bgColor = ColorUtil.parseColor(val);
    }

    // alignment: 1 = left, 2 = center, 3 = right
    val = appHost.lookupParameter(fieldNum + ".align");
    // Matching ignores case. Any value other than "center" or "right", including an empty or
    // misspelled one, falls through to left alignment.
    if (val != null) {
      if (val.equalsIgnoreCase("center")) f.align = TextStyle.ALIGN_CENTER;
      else if (val.equalsIgnoreCase("right")) f.align = TextStyle.ALIGN_RIGHT;
      else f.align = TextStyle.ALIGN_LEFT;
    }

    val = appHost.lookupParameter(fieldNum + ".title_align");
    if (val != null) {
      if (val.equalsIgnoreCase("center")) f.titleAlign = TextStyle.ALIGN_CENTER;
      else if (val.equalsIgnoreCase("right")) f.titleAlign = TextStyle.ALIGN_RIGHT;
      else f.titleAlign = TextStyle.ALIGN_LEFT;
    }

    // type: 1 = numeric, 0 = text
    val = appHost.lookupParameter(fieldNum + ".type");
    if (val != null) {
      // Only "numeric", in any case, gives 1, so an unknown word such as "date" gives 0.
      if (val.equalsIgnoreCase("numeric")) f.type = 1;
      else f.type = 0;
    }

    val = appHost.lookupParameter(fieldNum + ".fontsize");
    if (val != null) {
      try {
        f.fontSize = Integer.parseInt(val);
      }
      catch (NumberFormatException nfe) { }
    }

    val = appHost.lookupParameter(fieldNum + ".fontstyle");
    if (val != null) {
      // Unrecognised words map to `Font.PLAIN`. Because "bold" and "italic" are exclusive
      // branches, there is no way to request both at once.
      if (val.equalsIgnoreCase("bold")) f.fontStyle = Font.BOLD;
      else if (val.equalsIgnoreCase("italic")) f.fontStyle = Font.ITALIC;
      else f.fontStyle = Font.PLAIN;
    }

    val = appHost.lookupParameter(fieldNum + ".font");
    if (val != null) {
      // The font is built from the family name alone, always plain at size 12. The separately read
      // `fontSize` and `fontStyle` are not applied to it here.
      f.font = new Font(val, Font.PLAIN, 12);
    }
    return f;
  }

  // Don't use this.  It depends on finding ';' chars.  This isn't real robust.
  static FieldStyle parse(String desc) {
    // Delimiters are returned as tokens, so each ';' advances the field counter `i`. Slot 1 is x,
    // 2 is y, 3 is width, 4 is height, 5 is font name, 6 is font size, 7 is color, 8 is background
    // color and 9 is description. A value is stored only when a ';' follows it. For example,
    // "10;20;;40" sets posX=10 and posY=20, skips width because the slot is empty, and never
    // reaches the trailing "40".
    if (desc == null) return null;
    // errr ... careful now. This DOES NOT work unless there are ';' in there somewhere!
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer(desc, ";", true);
    FieldStyle f = new FieldStyle();
    int i = 0;
    String token = "";
    while (st.hasMoreTokens()) {
      String bt = st.nextToken();
      if (bt.equals(";")) {
        i++;
        // An empty slot such as ";;" still advances the counter, so later values keep their
        // positions.
        if (token.length() > 0) {
          switch (i) {
            case 1:
            try {
              f.posX = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe) { }
            break;
            case 2:
            try {
              f.posY = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe) { }
            break;
            case 3:
            try {
              f.width = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe) { }
            break;
            case 4:
            try {
              f.height = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe) { }
            break;
            case 5:
            f.font = new Font(token, Font.PLAIN, 12);
            break;
            case 6:
            try {
              f.fontSize = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe) { }
            break;
            case 7:
            f.color = ColorUtil.parseColor(token);
            break;
            case 8:
            f.bgColor = ColorUtil.parseColor(token);
            break;
            case 9:
            f.description = token;
            break;
          }
        }
        // This reset keeps a value from being reused for the next slot when that slot is empty.
        token = "";
      }
      else token = bt;
    }
    return f;
  }
}
