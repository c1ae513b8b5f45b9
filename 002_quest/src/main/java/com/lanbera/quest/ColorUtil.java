package com.lanbera.quest;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Settings shared by the applet and its panels: the geometry of each component, colours and the
 * status messages. A value comes from the applet's parameter of that name, or else from the
 * defaults table, which the applets and panels fill with their own layout.
 */
public class ColorUtil
{
	/**
	 * Default settings by key, e.g. "geom.frame" = ";;650;400;;;;;Search;" (the
	 * "x;y;w;h;font;size;fg;bg;text;" form that FieldStyle.parse reads; an empty field is unset).
	 */
	public static Hashtable defaults = new Hashtable();

	private static Applet applet;

	private static final String[][] MESSAGES = {
		{ "wait", "Searching, please wait..." },
		{ "stopped", "Search stopped." },
		{ "no_matches", "No matches found." },
		{ "hit_count", "Documents found: " },
		{ "error", "Error occurred." },
		{ "expired", "The index database has expired." },
		{ "bad_query", "Bad query:" },
	};

	private static final Object[][] COLORS = {
		{ "black", Color.black }, { "white", Color.white }, { "gray", Color.gray },
		{ "grey", Color.gray }, { "lightgray", Color.lightGray }, { "darkgray", Color.darkGray },
		{ "red", Color.red }, { "green", Color.green }, { "blue", Color.blue },
		{ "yellow", Color.yellow }, { "cyan", Color.cyan }, { "magenta", Color.magenta },
		{ "orange", Color.orange }, { "pink", Color.pink },
	};

	public static void setApplet(Applet a)
	{
		applet = a;
	}

	/**
	 * The applet's parameter (through lookupParameter when the applet is an AppHost), or null.
	 */
	private static String getParameter(String key)
	{
		if (applet instanceof AppHost)
			return ((AppHost)applet).lookupParameter(key, null);
		return applet != null ? applet.getParameter(key) : null;
	}

	/**
	 * The message text for key (wait, stopped, no_matches, hit_count, error, expired,
	 * bad_query): the parameter of that name, else a plain default text.
	 */
	public static String getMessage(String key)
	{
		String text = getParameter(key);
		if (text != null) return text;
		for (int i = 0; i < MESSAGES.length; i++)
			if (MESSAGES[i][0].equals(key)) return MESSAGES[i][1];
		return "";
	}

	/**
	 * Applies the setting named key to the component: its bounds (unset parts are kept), font,
	 * colours, and the text of a Button, Label, Checkbox or TextLabel, or the title of a Frame.
	 */
	public static void applyGeometry(Component c, String key)
	{
		String value = getParameter(key);
		if (value == null) value = (String)defaults.get(key);
		if (c == null || value == null) return;
		FieldStyle s = FieldStyle.parse(value);

		if (s.posX >= 0 || s.posY >= 0 || s.width >= 0 || s.height >= 0)
		{
			Rectangle b = c.getBounds();
			c.setBounds(s.posX >= 0 ? s.posX : b.x, s.posY >= 0 ? s.posY : b.y,
				s.width >= 0 ? s.width : b.width, s.height >= 0 ? s.height : b.height);
		}
		if (s.font != null || s.fontSize > 0)
		{
			Font base = s.font != null ? s.font : c.getFont();
			String name = base != null ? base.getName() : "Dialog";
			int style = base != null ? base.getStyle() : Font.PLAIN;
			int size = s.fontSize > 0 ? s.fontSize : (base != null ? base.getSize() : 12);
			c.setFont(new Font(name, style, size));
		}
		if (s.color != null) c.setForeground(s.color);
		if (s.bgColor != null) c.setBackground(s.bgColor);

		String text = s.description;
		if (text == null) return;
		if (c instanceof Button) ((Button)c).setLabel(text);
		else if (c instanceof Label) ((Label)c).setText(text);
		else if (c instanceof Checkbox) ((Checkbox)c).setLabel(text);
		else if (c instanceof TextLabel) ((TextLabel)c).setText(text);
		else if (c instanceof Frame) ((Frame)c).setTitle(text);
	}

	/**
	 * "#rrggbb", "rrggbb" or "0xrrggbb", "r,g,b", or a colour name such as "black"; null when
	 * the text is none of these.
	 */
	public static Color parseColor(String text)
	{
		if (text == null) return null;
		String t = text.trim().toLowerCase();
		for (int i = 0; i < COLORS.length; i++)
			if (COLORS[i][0].equals(t)) return (Color)COLORS[i][1];
		try
		{
			if (t.indexOf(',') != -1)
			{
				String[] rgb = t.split(",");
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
					Integer.parseInt(rgb[2].trim()));
			}
			if (t.startsWith("#")) t = t.substring(1);
			else if (t.startsWith("0x")) t = t.substring(2);
			return new Color(Integer.parseInt(t, 16));
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
