/*
 * Stores a default frame geometry string under geom.frame, then builds a SearchPanel for this
 * applet.
 */
package com.lanbera.quest;

public class FieldedSearchApplet extends AppletBase {
    protected SearchPanelBase createPanel() {
        ColorUtil.defaults.put("geom.frame", ";;650;400;;;;;Search using ExampleCo QuestAgent Pro;");
        return new SearchPanel(this, this);
    }
}
