package com.lanbera.quest;

/**
 * This is a checked exception, so callers must catch or declare it.
 */
public class FormatException extends Exception
{
	
	public FormatException()
	{
		super();
	}
	/**
	 * Constructor for FormatException.
	 * @param msg
	 */
	public FormatException(String msg)
	{
		super(msg);
	}

}
