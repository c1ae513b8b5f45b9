/*
 * Table component with a ColumnHeader on top, a TableCanvas body in the center, and vertical and
 * horizontal scrollbars, laid out by a BorderLayout. Column definitions and rows live in two
 * Vectors; ColumnHeader reads columns through getColumn and getColumnCount and calls sortByColumn
 * on a click. Most methods that change data are synchronized, set body.needsRedraw and, unless
 * frozen, recompute default widths and repaint. Sorting rebuilds the records Vector with an
 * insertion sort, or reverses it when the same column is chosen again.
 */
package com.lanbera.quest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * columns holds column descriptions as TextStyle, records holds String[] data. The header is on top
 * and the body in the center.
 */
public class DataTable extends com.lanbera.quest.BevelPanel
{
	BorderLayout layout = new BorderLayout();
	TableCanvas body;
	ColumnHeader header;
	/**
	 * While true, addRecord and reset skip the width recompute and repaint; setFrozen(false) does
	 * them once.
	 */
	boolean frozen = false;
	Vector columns = new Vector();
	Vector records = new Vector();
	Scrollbar rightScrollbar = new Scrollbar(Scrollbar.VERTICAL);
	Scrollbar bottomScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	/**
	 * -1 means the records are not known to be in any column's order.
	 */
	protected int sortColumn = -1;
	protected boolean sortAscending = true;

	public DataTable()
	{
		super();

		setLayout( layout );
		body = new TableCanvas( this );
		header = new ColumnHeader( this );
		rightScrollbar.disable();
		bottomScrollbar.disable();

		add( "North", header );
		add( "Center", body );
		add( "East", rightScrollbar );
		add( "South", bottomScrollbar );
		header.setBackground(Color.lightGray);

	}

	public void addNotify()
	{
		super.addNotify();
		updateColumnWidths();
	}

	public synchronized void reshape(int x, int y, int w, int h)
	{
		body.needsRedraw = true;
		super.reshape(x, y, w, h);
	}

	/**
	 * Scroll events from either scrollbar repaint the body; horizontal ones also repaint the
	 * header, which follows the horizontal offset. The event's target becomes the table before
	 * super sees it, and false is returned in every case.
	 */
	@SuppressWarnings("deprecation")
	public boolean handleEvent(Event evt)
	{
		boolean processed = false;

		// Handle the scrollbars here
		if ((evt.target == bottomScrollbar) || (evt.target == rightScrollbar))
		{
			if ((evt.id == Event.SCROLL_LINE_DOWN) || (evt.id == Event.SCROLL_LINE_UP)
					|| (evt.id == Event.SCROLL_PAGE_DOWN) || (evt.id == Event.SCROLL_PAGE_UP)
					|| (evt.id == Event.SCROLL_ABSOLUTE))
			{
				body.requestRepaint();
				if (evt.target == bottomScrollbar) header.repaint();
				processed = true;
			}
		}
		// Modify the target of the event
		if (evt.target != this)
			evt.target = this;

		if (!processed) super.handleEvent(evt);
		return false;
	}

	/**
	 * A column without a font takes the table's font; default widths are not recomputed here.
	 */
	public synchronized void addColumn(com.lanbera.quest.TextStyle column)
	{
		if (column.getFont() == null)
			column.setFont(getFont());
		columns.addElement( column );
	}

	public synchronized void clear()
	{
		columns.removeAllElements();
		reset();
	}

	/**
	 * Keeps the columns but drops the rows, the sort state, the selection and both scroll
	 * positions.
	 */
	public synchronized void reset()
	{
		records.removeAllElements();
		sortColumn = -1;
		sortAscending = true;

		body.selectedRow = null;
		bottomScrollbar.setValue(0);
		rightScrollbar.setValue(0);
		body.offsetX = body.offsetY = 0;
		body.needsRedraw = true;

		if (!frozen)
		{
			updateColumnWidths();
			repaintAll();
		}
	}

	protected void repaintAll()
	{
		header.repaint();
		body.repaint();
	}

	/**
	 * A record needs at least one cell per column; a shorter one throws IllegalArgumentException,
	 * and extra cells are kept.
	 */
	public synchronized void addRecord(String[] record)
	{
		if (record.length < columns.size())
			throw new IllegalArgumentException("Not enough colums.");
		records.addElement(record);
		// The appended record breaks the order, so the next sort by any column sorts anew.
		sortColumn = -1;

		body.needsRedraw = true;

		if (!frozen)
		{
			updateColumnWidths();
			repaintAll();
		}
	}

	public synchronized void setFrozen(boolean freeze)
	{
		frozen = freeze;
		if (!frozen)
		{
			updateColumnWidths();
			validate();
			repaintAll();
		}
	}

	/**
	 * An index past the end gives null; the stored array itself is returned.
	 */
	public synchronized String[] getRecord(int index)
	{
		if (records.size() <= index) return null;
		return (String[]) records.elementAt(index);
	}

	public synchronized int getRecordCount()
	{
		return records.size();
	}

	/**
	 * length is the cell width, less 2 for a margin. Example with width 100, so length 98, and
	 * text 40 wide: right alignment draws at x + 55, centered at x + 29, left at x + 2.
	 */
	protected static void drawClippedText(Graphics g, FontMetrics metrics, String s, int x, int y, int length, int alignment)
	{
		if (s == null) return;

		length -= 2;
		int size = metrics.stringWidth(s);

		if (size < length)
		{
			// 3: right-aligned, 2: centered, otherwise left-aligned
			switch (alignment)
			{
			case TextStyle.ALIGN_RIGHT:
				g.drawString(s, (x-2+length-size-1), y);
				break;
			case TextStyle.ALIGN_CENTER:
				g.drawString(s, (x+(length-size)/2), y);
				break;
			default:
				g.drawString(s, (x+2), y);
			}

			return;
		}

		// Text that does not fit is cut one character at a time until it fits or is empty. Its last
		// three characters then become "...".
		while (size > length && s.length() > 0)
		{
			s = s.substring(0, s.length() - 1);
			size = metrics.stringWidth(s);
		}

		if (s.length() > 3)
			s = s.substring(0, s.length() - 3) + "...";
		g.drawString(s, (x+2), y);
	}

	public synchronized int getColumnCount()
	{
		return columns.size();
	}

	public synchronized com.lanbera.quest.TextStyle getColumn(int index) {
		if (columns.size() <= index) return null;
		return (com.lanbera.quest.TextStyle) columns.elementAt(index);
	}

	public void setHeaderVisible(boolean visible)
	{
		if (visible)
			header.show();
		else
			header.hide();
		validate();
	}

	public void setHeaderFont(Font newFont)
	{
		header.setFont(newFont);
	}

	public void setHeaderBackground(Color bg)
	{
		header.setBackground(bg);
	}

	public void setHeaderForeground(Color fg)
	{
		header.setForeground(fg);
	}

	/**
	 * Fills in each column's missing font and foreground from the table and sets its metrics. If
	 * the table has no font yet it returns early, leaving later columns untouched; addNotify runs
	 * it again.
	 */
	protected synchronized void updateColumnWidths()
	{
		com.lanbera.quest.TextStyle column;
		FontMetrics metrics;

		int columnIndex = 0;
		Enumeration columns = this.columns.elements();

		while (columns.hasMoreElements())
		{
			column = (com.lanbera.quest.TextStyle) columns.nextElement();

			if (column.getFont() == null)
			{
				if (getFont() == null) return;
				column.setFont(getFont());
			}

			metrics = getFontMetrics(column.getFont());

			int maxWidth = 0;

			column.setMetrics(metrics);

			if (column.getForeground() == null)
				column.setForeground(getForeground());

			// Only columns whose width field is -1 get a computed defaultWidth: the larger of the
			// widest non-null cell and the header text plus 5, then plus 5; e.g. cells up to 60
			// and a header of 30 give 65 + 5 = 70.
			if (column.width == -1)
			{
				String value;
				int width;

				Enumeration records = this.records.elements();

				while (records.hasMoreElements())
				{
					String[] record = (String[]) records.nextElement();
					value = record[columnIndex];

					if (value == null) continue;
					width = metrics.stringWidth(value);
					if (width > maxWidth)
						maxWidth = width;
				}

				width = getFontMetrics(header.getFont()).stringWidth(column.getText()) + 5;
				if (width > maxWidth)
					maxWidth = width;

				column.defaultWidth = (maxWidth + 5);
			}
			columnIndex++;
		}
	}

	protected synchronized int indexOfRecord(Object record)
	{
		return records.indexOf(record);
	}

	/**
	 * An out-of-range index is ignored. Each record is inserted before the first placed record
	 * that compares greater, so equal values keep their order; e.g. numeric values 3, 1, 2 build
	 * [3], then [1, 3], then [1, 2, 3].
	 */
	public synchronized void sortByColumn(int index)
	{
		if ((index < 0) || (index > (getColumnCount() - 1))) return;

		Vector oldRecords = records;
		records = new Vector();

		// we are alread sorted by the desired column
		if (sortColumn == index)
		{
			Enumeration enumData = oldRecords.elements();
			while (enumData.hasMoreElements())
				records.insertElementAt(enumData.nextElement(), 0);

			sortAscending = !sortAscending;
		}
		else
		{
			// getValueType selects the comparison type used below.
			int type = getColumn(index).getValueType();

			Enumeration enumData = oldRecords.elements();
			while (enumData.hasMoreElements())
			{
				int i;
				String[] sourceRecord = (String[]) enumData.nextElement();
				String value = sourceRecord[index];

				for (i = 0; i < records.size(); i++)
				{
					String destRecord[] = (String[]) records.elementAt(i);
					if (compareValues(value, destRecord[index], type) < 0)
					{
						records.insertElementAt(sourceRecord, i);
						break;
					}
				}

				if (i == records.size())
				{
					records.addElement(sourceRecord);
				}
			}

			sortColumn = index;
			sortAscending = true;
		}

		body.needsRedraw = true;
		body.repaint();
	}

	// type 0 compares as text, type 1 as numbers
	protected int compareValues(String value1, String value2, int type)
	{
		// Any other type compares equal, so the order is preserved. A null cell compares as "".
		if (type == 0)
			return (value1 == null ? "" : value1).compareTo(value2 == null ? "" : value2);

		if (type == 1)
		{
			double number1 = parseNumber(value1);
			double number2 = parseNumber(value2);
			if (number1 > number2) return 1;
			if (number2 > number1) return -1;
			return 0;
		}

		return 0;
	}

	/**
	 * Strips one leading "$" and one trailing "%"; e.g. "$12.5" gives 12.5 and "40%" gives 40,
	 * while null or unparseable text gives 0.0.
	 */
	protected double parseNumber(String number)
	{
		if (number == null) return 0.0D;
		if (number.startsWith("$")) number = number.substring(1);
		if (number.endsWith("%")) number = number.substring(0, number.length() - 1);

		double dValue = 0.0D;
		try
		{
			dValue = Double.valueOf(number).doubleValue();
		} catch (NumberFormatException e) {}

		return dValue;
	}

	/**
	 * Flips the RGB bits, and the result is opaque because Color(int) ignores alpha; e.g. 0x336699
	 * becomes 0xCC9966.
	 */
	protected static Color invertColor(Color color)
	{
		int x = color.getRGB();
		x ^= 0xFFFFFF;
		return new Color(x);
	}

	public synchronized String[] getSelection()
	{
		return body.getSelected();
	}

	public Component getHeaderComponent()
	{
		return header;
	}
}
