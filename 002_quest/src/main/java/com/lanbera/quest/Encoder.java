package com.lanbera.quest;

import java.text.Normalizer;

/**
 * Folds accented letters to their plain letters ("é" to "e"), as an index with the
 * RemoveAccents property stores its words.
 */
public class Encoder
{
	private static final Encoder INSTANCE = new Encoder();

	/**
	 * The encoder for the given name; there is one kind, accent folding.
	 */
	public static Encoder getInstance(String name)
	{
		return INSTANCE;
	}

	public static String encode(String text)
	{
		if (text == null) return null;
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD);
		StringBuffer out = new StringBuffer(plain.length());
		for (int i = 0; i < plain.length(); i++)
		{
			char ch = plain.charAt(i);
			if (Character.getType(ch) != Character.NON_SPACING_MARK) out.append(ch);
		}
		return out.toString();
	}
}
