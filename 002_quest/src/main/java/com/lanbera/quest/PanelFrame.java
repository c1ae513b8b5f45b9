package com.lanbera.quest;

import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * A frame that holds a single panel in a one-row grid, sized by pack, and disposes itself when the
 * window is closed.
 */
public class PanelFrame extends Frame {
	public PanelFrame(Panel panel){
		setLayout(new GridLayout(1,0));
		add(panel);
		panel.show(true);
		pack();
	}

	public boolean handleEvent(Event event){
		if (event.id==Event.WINDOW_DESTROY){
			dispose();
		}
		return super.handleEvent(event);
	}
}
