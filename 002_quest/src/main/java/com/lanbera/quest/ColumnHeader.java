/*
 * Draws the header row of a DataTable into an off-screen image, one beveled cell per column,
 * shifted left by the table's horizontal scrollbar value. A press inside a cell arms a click, and
 * releasing over that same cell sorts the table by the column. A press within 2 pixels of a
 * column's right edge starts a resize drag instead: a guide line is drawn in XOR mode on both the
 * body and the header, and each move erases the previous line by drawing it again. mouseUp applies
 * the new width, and the frame's saved cursor is restored.
 */
package com.lanbera.quest;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

@SuppressWarnings("deprecation")
class ColumnHeader extends Canvas 
{
	protected DataTable table;
	protected FontMetrics metrics;
	protected Image buffer;
	protected int scrollOffset = 0;
	int padding = 2;

	boolean dragging = false;
	/**
	 * dragX holds the guide line's x in unscrolled table coordinates, or -1 when no line is on
	 * screen.
	 */
	int dragIndex = -1;
	int dragX = -1;
	/**
	 * XOR-mode graphics for the body and the header, created in mouseDown and disposed in mouseUp.
	 */
	Graphics frontGraphics;
	Graphics backGraphics;

	/**
	 * armed means the press began on a cell, and pressed means the pointer is still over it, so
	 * the cell is drawn depressed.
	 */
	boolean pressed = false;
	boolean armed = false;
	int pressedIndex = -1;	

	Frame frame;

	boolean cursorChanged = false;
	int savedCursor;

	public ColumnHeader(DataTable dt)
	{
		super();
		table = dt;
		this.setBackground(Color.lightGray);
	}

	/**
	 * Walks up the parents to the enclosing Frame, whose cursor mouseMove, mouseExit and mouseUp
	 * change.
	 */
	public void addNotify()
	{
		super.addNotify();
		metrics = getFontMetrics(getFont());
		Component parent = this.getParent();
		while (!(parent instanceof Frame)) 
			parent = parent.getParent();
		frame = (Frame) parent;
	}

	public void setFont(Font newFont)
	{
		super.setFont(newFont);
		metrics = getFontMetrics(super.getFont());
		if (isShowing()) this.repaint();
	}

	/**
	 * Before metrics exist the size is a fixed 40x20; after that the height is the font height
	 * plus padding, e.g. 15 + 2 = 17.
	 */
	public Dimension minimumSize()
	{
		if (metrics == null) return new Dimension(40,20);
		return new Dimension(40, metrics.getHeight() + padding);
	}

	public Dimension preferredSize()
	{
		return minimumSize();
	}

	/**
	 * The whole row is composed in the buffer and copied in one drawImage; no cell is shown
	 * depressed while a resize drag is active.
	 */
	public synchronized void paint(Graphics g)
	{
		scrollOffset = table.bottomScrollbar.getValue();
		if (buffer == null) 
			buffer = createImage(this.size().width, this.size().height);
		Graphics bg = buffer.getGraphics();

		int w = this.size().width; 
		int h = this.size().height;
		bg.setColor(getBackground());
		bg.fillRect(0,0,w,h);

		// Shrinking by one puts the border lines on the last pixel column and row inside the
		// component.
		w--; h--;

		bg.drawLine(0,0, w,0);
		bg.drawLine(0,0, 0,h);
		bg.drawLine(w,0, w,h);

		Color back = getBackground();
		Color light = back.brighter().brighter().brighter();
		Color dark = back.darker().darker().darker();
		// For example, with scrollOffset 30 and a first column 100 wide, the first cell starts at
		// -30 and the second at 70.
		int offset = -scrollOffset;
		for (int i = 0; i < table.getColumnCount(); i++) 
		{
			TextStyle column = table.getColumn(i);
			if (dragging == true) {
				drawColumn(bg, column, offset, false, light, dark);
			} else {
				drawColumn(bg, column, offset, (i == pressedIndex), light, dark);
			}
			offset += column.getWidth();
		}
		bg.dispose();
		g.drawImage(buffer, 0, 0, this);
		// The buffer wipes a resize guide line off the header, so it is drawn again to stay in step
		// with the XOR erase in drawDragLine.
		if (dragging && dragX != -1)
			backGraphics.drawLine(dragX - scrollOffset, 0, dragX - scrollOffset, this.size().height);
	}

	/**
	 * Light top-left and dark bottom-right edges give a raised cell; when depressed the colors
	 * swap and the label moves one pixel right and down.
	 */
	void drawColumn(Graphics g, TextStyle column, int offset, boolean depressed,
			Color top, Color bottom)
	{
		int x = offset;
		int y = 0;
		int mx = column.getWidth() - 2;
		int my = size().height - padding;

		Color topLeft;
		Color bottomRight;

		if (depressed) 
		{
			topLeft = bottom;
			bottomRight = top;
		} 
		else 
		{
			topLeft = top;
			bottomRight = bottom;
		}

		g.setColor(topLeft);
		for (int i = 0; i < 1; i++) 
		{
			g.drawLine(x+i, y+i, x+mx-i, y+i);
			g.drawLine(x+i, y+i, x+i, y+my-i);
		}

		g.setColor(bottomRight);
		for (int i = 0; i < 1; i++) 
		{
			g.drawLine(x+mx-i, y+my-i, x+mx-i, y+i);
			g.drawLine(x+mx-i, y+my-i, x+i, y+my-i);
		}

		String text = column.getText();
		int clipW = column.getWidth();
		int labelX = 2 + x;
		// Centers the baseline roughly; e.g. with height 17, padding 2 and ascent 12, labelY = 15
		// / 2 + 12 / 2 = 13.
		int labelY = y + my / 2 + metrics.getAscent() / 2;
		if (depressed) {
			labelX++;
			labelY++;
		}

		g.setColor(this.getForeground());
		DataTable.drawClippedText(g, metrics, text, labelX, labelY, clipW, column.getTitleAlignment());
	}

	/**
	 * x arrives in component coordinates and is made unscrolled by adding scrollOffset. Redrawing
	 * at the old dragX erases that line, because XOR drawn twice restores the pixels. The line
	 * never goes left of one pixel past the column's left edge; e.g. with the column starting at
	 * 100, a pointer at 50 puts the line at 101.
	 */
	protected void drawDragLine(int x)
	{
		TextStyle column = table.getColumn(dragIndex);
		int startX = columnX(dragIndex);
		int endX = startX + column.getWidth();
		startX++;
		endX += table.getColumn(dragIndex).getWidth() - 1;
		x += scrollOffset;

		if (dragX != -1)
		{			
			frontGraphics.drawLine(dragX - scrollOffset, 0, dragX - scrollOffset, table.body.size().height);
			backGraphics.drawLine(dragX - scrollOffset, 0, dragX - scrollOffset, this.size().height);	
		}

		if (x <= startX)
		{
			frontGraphics.drawLine(startX - scrollOffset, 0, startX - scrollOffset, table.body.size().height);
			backGraphics.drawLine(startX - scrollOffset, 0, startX - scrollOffset, this.size().height);
			dragX = startX;
		}
		else if (x > startX)
		{
			frontGraphics.drawLine(x - scrollOffset, 0, x - scrollOffset, table.body.size().height);
			backGraphics.drawLine(x - scrollOffset, 0, x - scrollOffset, this.size().height);
			dragX = x;
		}
	}

	/**
	 * Replaces the buffer only once one exists and the new size is positive; otherwise the next
	 * paint creates it at the current size.
	 */
	public synchronized void reshape(int x, int y, int w, int h)
	{
		super.reshape(x, y, w, h);
		if ((buffer != null) && (w > 0) && (h > 0)) 
		{
			buffer.flush();
			buffer = createImage(w, h);
		}
	}

	/**
	 * A column matches only when x lies strictly inside it, so a point exactly on a boundary gives
	 * -1; e.g. with widths 50 and 80 and no scroll, x = 60 gives 1 and x = 50 gives -1.
	 */
	public int columnAt(int x, int y)
	{
		if (!inside(x, y)) return -1;
		int offset = -scrollOffset;
		for (int i = 0; i < table.getColumnCount(); i++) 
		{
			TextStyle column = table.getColumn(i);
			if ((x > offset) && (x < (offset + column.getWidth())))
				return i;
			offset += column.getWidth();
		}
		return -1;
	}

	/**
	 * Matches when x is less than 3 pixels from a column's right edge, and the first such column
	 * wins.
	 */
	protected int findResizeEdge(int x, int y)
	{
		if (!inside(x, y)) return -1;
		int offset = -scrollOffset;
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			TextStyle column = table.getColumn(i);
			if (Math.abs(offset + column.getWidth() - x) < 3) return i;
			offset += column.getWidth();
		}
		return -1;
	}

	/**
	 * A resize edge takes precedence over a click. dragX is stored as x + scrollOffset so that the
	 * later erase at dragX - scrollOffset hits the same pixels.
	 */
	public boolean mouseDown(Event e, int x, int y)
	{
		int edge = findResizeEdge(x, y);
		if (edge != -1)
		{
			dragIndex = edge;
			dragging = true;
			frontGraphics = table.body.getGraphics();
			frontGraphics.setColor(table.body.getForeground());
			frontGraphics.setXORMode(table.body.getBackground());
			backGraphics = this.getGraphics();
			backGraphics.setColor(this.getForeground());
			backGraphics.setXORMode(this.getBackground());

			frontGraphics.drawLine(x, 0, x, table.body.size().height);
			backGraphics.drawLine(x, 0, x, this.size().height);

			dragX = x + scrollOffset;

			repaint();
			return true;
		}

		int column = columnAt(x, y);
		if (column != -1)
		{			
			pressedIndex = column;
			pressed = true;
			armed = true;
			this.repaint();
			return true;
		}

		return true;
	}

	/**
	 * While armed, the depressed look follows the pointer leaving and re-entering the pressed
	 * cell, and it repaints only when that state flips.
	 */
	public boolean mouseDrag(Event e, int x, int y)
	{		
		if (armed == true)
		{
			int column = columnAt(x, y);
			if (column == pressedIndex)
			{
				if (pressed == false)
				{	
					pressed = true;
					repaint();
				}
			}
			else if (pressed == true)
			{
				pressed = false;
				repaint();
			}
		}
		else if (dragging == true)
		{
			drawDragLine(x);
		}

		return true;
	}

	public boolean mouseMove(Event e, int x, int y)
	{		
		// The frame's cursor is saved only on first entering an edge zone, so the restore brings
		// back the original and not the resize cursor.
		int edge = findResizeEdge(x, y);
		if (edge != -1)
		{
			if (cursorChanged == false)
			{
				cursorChanged = true;
				savedCursor = frame.getCursorType();
				frame.setCursor(Frame.E_RESIZE_CURSOR);
			}
			return true;
		}
		else if (cursorChanged == true)
		{
			cursorChanged = false;
			frame.setCursor(savedCursor);
		}

		return super.mouseMove(e, x, y);
	}

	/**
	 * During a drag the cursor stays changed; mouseUp restores it.
	 */
	public boolean mouseExit(Event e, int x, int y)
	{		
		if ((dragging == false) && (cursorChanged == true))
		{
			cursorChanged = false;
			frame.setCursor(savedCursor);
			return true;
		}
		return super.mouseExit(e, x, y);
	}

	/**
	 * The width is applied before the last guide line is erased. Press and drag state is cleared
	 * on every release, whichever branch ran.
	 */
	public boolean mouseUp(Event e, int x, int y)
	{
		int column = columnAt(x, y);
		if ((armed == true) && (column == pressedIndex)) 
		{			
			table.sortByColumn(column);
		}
		else if (dragging == true)
		{			
			resizeColumn(dragIndex, x);

			frontGraphics.drawLine(dragX - scrollOffset, 0, dragX - scrollOffset, table.body.size().height);
			backGraphics.drawLine(dragX - scrollOffset, 0, dragX - scrollOffset, this.size().height);
			dragX = -1;
			frontGraphics.dispose();
			backGraphics.dispose();

			cursorChanged = false;
			frame.setCursor(savedCursor);
		}

		pressed = false;
		armed = false;
		pressedIndex = -1;
		dragIndex = -1;
		dragging = false;

		this.repaint();		
		return true;
	}

	/**
	 * Sums the widths of the columns before index, ignoring scroll; e.g. with widths 50 and 80,
	 * columnX(2) is 130.
	 */
	protected int columnX(int index)
	{
		int x = 0;

		for (int i = 0; i < index; i++)
		{
			x += table.getColumn(i).getWidth();
		}

		return x;
	}

	/**
	 * The new width is the release point plus scroll, minus the column's start, and is at least 1.
	 * For example, a column starting at 100 and 60 wide, released at 200 with scroll 20: x = 220,
	 * deltaX = 220 - 160 = 60, and the width becomes 120.
	 */
	protected void resizeColumn(int index, int x)
	{
		TextStyle column = table.getColumn(index);

		int startX = columnX(index);
		int endX = startX + column.getWidth();
		x += scrollOffset;
		if (x < startX + 1) x = startX + 1;

		int deltaX = x - endX;
		column.setWidth(column.getWidth() + deltaX);

		this.repaint();
		table.body.needsRedraw = true;
		table.body.repaint();
	}
}
