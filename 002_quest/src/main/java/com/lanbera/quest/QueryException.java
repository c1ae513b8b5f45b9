package com.lanbera.quest;

/**
 * A query or a collection file could not be used. It extends FormatException, so the panels'
 * createQuery() methods, which declare FormatException, may pass a parse failure on.
 */
public class QueryException extends FormatException
{
	public QueryException()
	{
		super();
	}

	public QueryException(String msg)
	{
		super(msg);
	}
}
