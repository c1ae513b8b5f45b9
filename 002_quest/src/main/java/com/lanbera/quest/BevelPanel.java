package com.lanbera.quest;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
* BevelPanel: a panel drawing a raised or depressed bevel border.
*/

class BevelPanel extends Panel
{

	/**
	* Width of the bevel. This defaults to one pixel.
	*/

	int thickness = 1;

	/**
	* Is it raised, or is it depressed.
	* True: brighter top-left, darker bottom-right.
	* False: darker top-left, brighter bottom-right.
	*/

	boolean raised = false;

	/**
	* Create a new 1-pixel thick depressed panel.
	*/

	public BevelPanel()
	{
		this.raised = false;
	}

	/**
	* Create the panel with any given bevel thickness.
	*/

	public BevelPanel(int t, boolean r)
	{
		// The final raised value is always r. t is used unchecked for the insets and the line
		// count, so 0 draws no border.
		this.raised = true;
		this.thickness = t;

		this.raised = r;
	}

	/**
	* Set the background color, and repaint.
	*/

	public synchronized void setBackground(Color c)
	{
		super.setBackground(c);
		repaint();
	}

	/**
	* Set this bevel to be raised, or depressed.
	*/

	public void setRaised(boolean r)
	{
		this.raised = r;
		repaint();
	}

	/**
	* Return TRUE if the bevel is raised; FALSE if it is
	* depressed.
	*/

	public boolean isRaised()
	{
		return this.raised;
	}

	/**
	* Set the bevel thickness.
	*/

	public void setThickness(int t)
	{
		this.thickness = t;
		repaint();
	}

	/**
	* Return current thickness
	*/

	public int getThickness()
	{
		return this.thickness;
	}

	// Override.

	public Insets insets()
	{
		// Insets match the thickness, so child components never cover the bevel.
		return new Insets(thickness, thickness, thickness, thickness);
	}

	// Override for painting.

	public void paint(Graphics g)
	{
		int i;

		Color base = getBackground();
		// White cannot get any brighter, so light gray is used as the base and the bevel stays
		// visible.
		if (base.equals(Color.white))
			base = Color.lightGray;
		Color brighter = base.brighter().brighter().brighter();
		Color darker = base.darker().darker().darker();

		int right = size().width - 1;
		int bottom = size().height - 1;
		int th = this.thickness;

		Color topLeft = (raised ? brighter : darker);
		Color bottomRight = (raised ? darker : brighter);

		g.setColor(topLeft);
		// Each pass draws one pixel further in. With th = 2 on a 10x10 panel, the outlines run at
		// 0..9 and 1..8. The bottom-right pass runs second, so it owns the shared corners.
		for (i = 0; i < th; i++)
		{
			g.drawLine(i, i, right-i, i);
			g.drawLine(i, i, i, bottom-i);
		}

		g.setColor(bottomRight);
		for (i = 0; i < th; i++)
		{
			g.drawLine(right-i, bottom-i, right-i, i);
			g.drawLine(right-i, bottom-i, i, bottom-i);
		}
	}

}
