package com.lanbera.quest;

/**
 * QuerySyntaxException is thrown when the parser is unable to parse a query.
 */


public class QuerySyntaxException extends QueryException {

    public QuerySyntaxException (){}

    /**
     * The message names the unexpected token, as in "Not expected )".
     */
    public QuerySyntaxException(String message){
        super (message);
    }
}
