package com.lanbera.quest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes an HTML document through to another stream and wraps each occurrence of the given words
 * in the text (not inside tags or entities) in the highlight tags. Words match whole words,
 * ignoring case; a word ending in '*' matches every word that starts with the part before it.
 * Bytes are taken as ISO-8859-1 characters.
 */
public class HtmlFilterStream extends OutputStream
{
	private static final int TEXT = 0, TAG = 1, ENTITY = 2;

	private OutputStream out;
	private String[] words;
	private boolean foldAccents;
	private String tagBefore = "<b>";
	private String tagAfter = "</b>";
	private boolean directory = false;
	private String title;
	private String description;
	private boolean started = false;
	private int state = TEXT;
	private StringBuffer word = new StringBuffer();

	public HtmlFilterStream(OutputStream out, String[] words)
	{
		this(out, words, false);
	}

	/**
	 * With foldAccents, accents are ignored when words are compared (for an index with the
	 * RemoveAccents property).
	 */
	public HtmlFilterStream(OutputStream out, String[] words, boolean foldAccents)
	{
		this.out = out;
		this.foldAccents = foldAccents;
		this.words = new String[words == null ? 0 : words.length];
		for (int i = 0; i < this.words.length; i++)
			this.words[i] = normalize(words[i]);
	}

	/**
	 * In directory mode the entry's title and description (setDirectoryInfo) are written ahead
	 * of the document, as a heading and a paragraph.
	 */
	public void setDirectory(boolean directory)
	{
		this.directory = directory;
	}

	public void setDirectoryInfo(String title, String description)
	{
		this.title = title;
		this.description = description;
	}

	public void setHighlightTagBefore(String tag)
	{
		tagBefore = tag;
	}

	public void setHighlightTagAfter(String tag)
	{
		tagAfter = tag;
	}

	private String normalize(String s)
	{
		if (s == null) return "";
		return (foldAccents ? Encoder.encode(s) : s).toLowerCase();
	}

	private boolean matches(String token)
	{
		String t = normalize(token);
		for (int i = 0; i < words.length; i++)
		{
			String w = words[i];
			if (w.endsWith("*") ? w.length() > 1 && t.startsWith(w.substring(0, w.length() - 1)) : t.equals(w))
				return true;
		}
		return false;
	}

	private void writeText(String s) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
			out.write(s.charAt(i));
	}

	private void start() throws IOException
	{
		started = true;
		if (!directory) return;
		if (title != null) writeText("<h2>" + title + "</h2>\n");
		if (description != null) writeText("<p>" + description + "</p>\n");
	}

	private void flushWord() throws IOException
	{
		if (word.length() == 0) return;
		String w = word.toString();
		word.setLength(0);
		if (matches(w)) writeText(tagBefore + w + tagAfter);
		else writeText(w);
	}

	public void write(int b) throws IOException
	{
		if (!started) start();
		char ch = (char)(b & 0xFF);
		if (state == TEXT && Character.isLetterOrDigit(ch))
		{
			word.append(ch);
			return;
		}
		flushWord();
		if (state == TEXT && ch == '<') state = TAG;
		else if (state == TEXT && ch == '&') state = ENTITY;
		else if (state == TAG && ch == '>') state = TEXT;
		else if (state == ENTITY && !Character.isLetterOrDigit(ch) && ch != '#') state = TEXT;
		out.write(ch);
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	public void close() throws IOException
	{
		if (!started) start();
		flushWord();
		out.close();
	}
}
