/*
 * Turns an image panel into a push button with a 3D border. paint builds a tinted copy of the
 * source image through ColorMaskFilter and draws a raised border. mouseDown draws that copy inside
 * the border under a sunken border. mouseUp repaints, and on a release inside the button turns the
 * event into an action event carrying the source image. The pressed flag links press, release and
 * exit.
 */
package com.lanbera.quest;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.net.URL;

/**
 * ImageButton
 * 
 * <i>Make your button out of an image, fully mousable with illusion of 
 * movement or depression.</i>
 */
public class ImageButton extends ImagePanel
{
	/**
	 * Border thickness in pixels, set by init; drawBorder draws one nested rectangle per pixel.
	 */
	protected static final int BORDER = 4;
	protected static final Color SHADOW_COLOR = new Color(160, 160, 160);
    
	private boolean pressed = false;
	private int tint = 0xFFAFAFAF;
	private Image image = null; // cached tint
	
	public ImageButton()
	{
		super();
		init();
	}
	public ImageButton(String filename)
	{
		super(filename);
		init();
	}
	public ImageButton(URL url)
	{
		super(url);
		init();
	}
	public ImageButton(URL context, String spec)
	{
		super(context, spec);
		init();
	}
	public ImageButton(Image img)
	{
		super(img);
		init();
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// The tinted copy is built only while image is null, so setImage(null) makes the next
		// paint rebuild it from the current tint.
		if (image == null) applyTint(g);
		drawBorder(true);
	}

	/**
	 * Relies on paint having built the tinted image. Scaled drawing shrinks it by the border on
	 * each side: display width 100 and border 4 draws width 92 at x 4.
	 */
	public boolean mouseDown(Event e, int x, int y)
	{
		pressed = true;
		Graphics g = getGraphics();
		int inset = getBorderWidth();
		if (isScaled())
		{
			g.drawImage(image, inset, inset, getDisplayWidth() - 2 * inset, getDisplayHeight() - 2 * inset, this);
		} else
		{
			g.drawImage(image, inset, inset, this);
		}
		g.dispose();
		drawBorder(false);
		return true;
	}

	public boolean mouseUp(Event e, int x, int y)
	{
		pressed = false;
		if (inside(x, y))
		{
			Graphics g = getGraphics();
			paint(g);
			g.dispose();
			e.id = Event.ACTION_EVENT;
			e.arg = getSourceImage();
			return action(e, e.arg);
		}
		return false;
	}

	public boolean action(Event e, Object what)
	{
		showStatus("Clicked on button for " + getSourceName() + ".");
		return false;
	}

	/**
	 * Leaving while pressed repaints the normal look; pressed stays set until mouseUp.
	 */
	public boolean mouseExit(Event e, int x, int y)
	{
		if (pressed)
		{
			Graphics g = getGraphics();
			paint(g);
			g.dispose();
		}
		return true;
	}

	public int getTint()
	{
		return tint;
	}
	public void setTint(int tint)
	{
		this.tint = tint;
	}

	public Image getImage()
	{
		return image;
	}
	public void setImage(Image image)
	{
		this.image = image;
	}

	private void drawBorder(boolean up)
	{
		Graphics g = getGraphics();
		g.setColor(getBorderColor());
		int x = 0, y = 0;
		int width = getDisplayWidth();
		int height = getDisplayHeight();
		int border = getBorderWidth();
		// draw the border
		for (int i = 0; i < border; ++i)
		{
			// Each pass moves in one pixel and shrinks by two, so border 4 on width 100 draws
			// widths 100, 98, 96 and 94.
			g.draw3DRect(x, y, width, height, up);
			x++;
			y++;
			width -= 2;
			height -= 2;
		}
		g.dispose();
	}

	private void init()
	{
		setBorderWidth(BORDER);
		setBorderColor(SHADOW_COLOR);
	}

	private void applyTint(Graphics g)
	{
		ColorMaskFilter filter =	new ColorMaskFilter(tint);
		image = createImage(new FilteredImageSource(getSourceImage().getSource(),filter));
			
		int inset = getBorderWidth();
		if (isScaled())
			prepareImage(image, getDisplayWidth() - 2 * inset, getDisplayHeight() - 2 * inset, this);
		else
			prepareImage(image, this);
		super.paint(g);
	}
}
