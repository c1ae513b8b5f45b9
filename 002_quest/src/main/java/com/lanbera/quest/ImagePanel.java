package com.lanbera.quest;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A Canvas that shows an image inside a border. Its preferred size is the image plus the border;
 * when it is given another size, the image is scaled to fill the space inside the border.
 */
public class ImagePanel extends Canvas
{
	private Image sourceImage;
	private String sourceName;
	private int borderWidth = 0;
	private Color borderColor = Color.gray;

	public ImagePanel()
	{
	}

	public ImagePanel(String filename)
	{
		this(Toolkit.getDefaultToolkit().getImage(filename), filename);
	}

	public ImagePanel(URL url)
	{
		this(Toolkit.getDefaultToolkit().getImage(url), url.toString());
	}

	public ImagePanel(URL context, String spec)
	{
		this(load(context, spec), spec);
	}

	public ImagePanel(Image img)
	{
		this(img, "");
	}

	private ImagePanel(Image img, String name)
	{
		sourceImage = img;
		sourceName = name;
		if (img == null) return;
		// Waits for the image, so that the preferred size is known before layout.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(img, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException e)
		{
		}
	}

	private static Image load(URL context, String spec)
	{
		try
		{
			return Toolkit.getDefaultToolkit().getImage(new URL(context, spec));
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public Image getSourceImage()
	{
		return sourceImage;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public int getBorderWidth()
	{
		return borderWidth;
	}

	public void setBorderWidth(int width)
	{
		borderWidth = width;
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	public void setBorderColor(Color color)
	{
		borderColor = color;
	}

	private int imageWidth()
	{
		return sourceImage == null ? 0 : Math.max(0, sourceImage.getWidth(this));
	}

	private int imageHeight()
	{
		return sourceImage == null ? 0 : Math.max(0, sourceImage.getHeight(this));
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(imageWidth() + 2 * borderWidth, imageHeight() + 2 * borderWidth);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/** The width shown: the component's width once laid out, else the preferred width. */
	public int getDisplayWidth()
	{
		int w = getSize().width;
		return w > 0 ? w : getPreferredSize().width;
	}

	public int getDisplayHeight()
	{
		int h = getSize().height;
		return h > 0 ? h : getPreferredSize().height;
	}

	/** True when the space inside the border differs from the image size. */
	public boolean isScaled()
	{
		return getDisplayWidth() - 2 * borderWidth != imageWidth()
			|| getDisplayHeight() - 2 * borderWidth != imageHeight();
	}

	public void paint(Graphics g)
	{
		int b = borderWidth;
		if (sourceImage != null)
		{
			if (isScaled())
				g.drawImage(sourceImage, b, b, getDisplayWidth() - 2 * b, getDisplayHeight() - 2 * b, this);
			else
				g.drawImage(sourceImage, b, b, this);
		}
		g.setColor(borderColor);
		for (int i = 0; i < b; i++)
			g.drawRect(i, i, getDisplayWidth() - 1 - 2 * i, getDisplayHeight() - 1 - 2 * i);
	}

	/** Shows the text in the status line of the applet that holds this panel, if any. */
	public void showStatus(String text)
	{
		for (Component c = getParent(); c != null; c = c.getParent())
		{
			if (c instanceof Applet)
			{
				((Applet)c).showStatus(text);
				return;
			}
		}
	}
}
