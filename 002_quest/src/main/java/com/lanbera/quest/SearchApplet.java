/*
 * Stores a default frame geometry string under geom.frame, then builds a SimpleSearchPanel for
 * this applet.
 */
package com.lanbera.quest;

public class SearchApplet extends AppletBase {
    protected SearchPanelBase createPanel() {
        ColorUtil.defaults.put("geom.frame", ";;320;300;;;;;Search using ExampleCo QuestAgent;");
        return new SimpleSearchPanel(this, this, this);
    }
}
