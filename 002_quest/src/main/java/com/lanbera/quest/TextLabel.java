package com.lanbera.quest;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * A simple multi-line text label with alignment and padding options.
 * To Use, simply instantiate and add to a parent container with a call
 * to your favorite flavor of add().
 */
public class TextLabel extends Canvas {

	// alignment constants

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	protected String [] lines;
	protected String text;
	protected int lineCount;
	protected int padX, padY;
	protected int lineHeight, ascent;
	protected int [] lineWidths;
	protected int maxWidth;
	protected int alignment = ALIGN_LEFT;
	protected int minLines = 1;

	/**
	 * Instantiate a new text label with the specified text, horizontal and
	 * vertical padding, and alignment style. The specified text will be 
	 * wrapped to fit the full width of the component.
	 */
	public TextLabel(String text, int padX, int padY, int alignment) {
		// Runs before padX is assigned, so any wrapping done here measures against a padding of 0.
		// If no font is available yet, wrapText returns early and lines stays unset with lineCount
		// 0 until addNotify wraps the kept text.
		wrapText(text);
		this.padX = padX;
		this.padY = padY;
		this.alignment = alignment;
	}
	public TextLabel(String text, int padX, int padY) {
		this(text, padX, padY, ALIGN_LEFT);
	}
	public TextLabel(String text, int alignment) {
		this(text, 2, 2, alignment);
	}
	public TextLabel(String text) {
		this(text, 2, 2, ALIGN_LEFT);
	}
	public TextLabel() {
		this(" ", 2, 2, ALIGN_LEFT);
	}

	/**
	 * Wrap and/or split the given text buffer so that the actual displayed lines
	 * are loaded into the internal lines [] array. Text containing line breaks
	 * is split at them; other text is wrapped at spaces to the component width.
	 */
	protected void wrapText(String text) {
		if (text == null) text = "";
		this.text = text;

		Font font = getFont();
		if (font == null) return; // can't wrap if we can't measure
		
		FontMetrics metrics = getFontMetrics(font);
		if (metrics == null) return; // can't wrap if we can't measure

		//if the user has explicit line breaks, we very carefully
		// respect this and do not wrap the input to the width of the panel!
		
		if ( text.indexOf( "\n" ) != -1 ) {
			// load up our arrays
			StringTokenizer tok = new StringTokenizer( text, "\n" );
			// StringTokenizer skips empty tokens, so blank lines vanish: "a\n\nb" gives 2 lines,
			// not 3.
			lineCount = tok.countTokens();
			lines = new String[ lineCount ];
			lineWidths = new int[ lineCount ];
			for ( int i = 0; i < lineCount; ++i )
				lines[ i ] = tok.nextToken();
			// The widths stay 0 here; measure() fills them in.
			return;
		}
		
		// Wrap width comes from the current size, e.g. width 100 with padX 2 leaves 96 pixels per
		// line.
		int maxWidth = size().width - 2 * padX;
		Vector line_vec = new Vector(); // continuously add to our vector, then instantiate a return array	
		String line = "";
		lineCount = 0;
		// Spaces come back as tokens and are kept, so a wrapped line can end in spaces that count
		// toward its measured width.
		StringTokenizer strtok = new StringTokenizer(text, " ", true);
		String token = "";
		while (strtok.hasMoreTokens()) {
			token = strtok.nextToken();
			if (! (token.equals(" "))) {
				// A single word wider than maxWidth is never split; it gets a line of its own and
				// overflows.
				if(metrics.stringWidth(line + token) > maxWidth && line.length() > 0) {
					line_vec.addElement(line);
					line = token;
				}
				else line += token;
			}
			else line += token;
		}
		// The last line is always added, so text with no line breaks yields at least one line,
		// even if it is empty.
		line_vec.addElement(line);
		lineCount = line_vec.size();
		lines = new String[lineCount];
		lineWidths = new int[lineCount];
		for (int i = 0; i < lineCount; ++i) {
			lines[i] = (String) line_vec.elementAt(i);
		}
	}

	/**
	 * Call this whenever the font changes, cache various font information
	 * here.
	 */
	protected void measure() {
		Font font = getFont();
		if (font == null) return; // can't measure without a font
		FontMetrics metrics = getFontMetrics(font);
		if (metrics == null) return;
		lineHeight = metrics.getHeight();
		ascent = metrics.getAscent();
		maxWidth = 0;
		// lineWidths must have at least lineCount entries, which wrapText guarantees by sizing
		// both arrays together.
		for (int i = 0; i < lineCount; ++i) {
			lineWidths[i] = metrics.stringWidth(lines[i]);
			if (lineWidths[i] > maxWidth) 
				maxWidth = lineWidths[i];
		}
	}

	/**
	 * Sets the minimum number of lines reserved by minimumSize(); 1 by default.
	 */
	public void setMinLines(int minLines) {
		// This only changes the size reported by minimumSize() and preferredSize(). It triggers no
		// relayout or repaint.
		this.minLines = minLines;
	}

	/**
	 * Change this label's text 
	 */
	public void setText(String text) {
		// Wrap before measure, so the widths and maxWidth describe the new lines.
		wrapText(text);
		measure();
		repaint();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont(Font font) {
		super.setFont(font);
		measure();
		repaint();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setForeground(java.awt.Color)
	 */
	public void setForeground(Color color) {
		super.setForeground(color);
		repaint();
	}

	/** 
	 * Change the way we're justifying our lines
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		repaint();
	}

	/**
	 * Change the horizontal padding
	 */
	public void setPadX(int padX) {
		this.padX = padX;
		repaint();
	}

	/**
	 * Change the vertical padding
	 */
	public void setPadY(int padY) {
		this.padY = padY;
		repaint();
	}

	/**
	 * Query the alignment
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Query the horizontal padding
	 */
	public int getPadX() {
		return padX;
	}

	/**
	 * Query the vertical padding
	 */
	public int getPadY() {
		return padY;
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify() {
		super.addNotify();
		// Wrap and measure again once the peer exists, since earlier calls may have found no font
		// and returned early.
		wrapText(text);
		measure();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#preferredSize()
	 */
	public Dimension preferredSize() {
		return minimumSize();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#minimumSize()
	 */
	public Dimension minimumSize() {
		// Reserves at least minLines rows. For example, 2 lines with minLines 3, lineHeight 15 and
		// padY 2 gives a height of 3*15 + 4 = 49.
		int lc = (lineCount < minLines) ? minLines : lineCount;
		return new Dimension(maxWidth + 2 * padX,	lc * lineHeight + 2 * padY);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		Dimension d = size();
		// The first baseline sits at lineHeight, and each later line is one lineHeight lower.
		int x, y = lineHeight;
		for (int i = 0; i < lineCount; ++i) {
			switch(alignment) {
			case ALIGN_LEFT:
				x = padX;
				break;
			case ALIGN_RIGHT:
				// For example, width 100, padX 2 and a 40 pixel line give x = 58.
				x = d.width - padX - lineWidths[i];
				break;
			// Any alignment value other than 0 or 2 centers the line, and padX is ignored here:
			// width 100 and a 40 pixel line give x = 30.
			default: // case ALIGN_CENTER:
				x = (d.width - lineWidths[i]) / 2;
				break;
			}
			g.drawString(lines[i], x, y);
			y += lineHeight;
		}
	}

} // end class
