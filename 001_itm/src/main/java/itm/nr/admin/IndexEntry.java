package itm.nr.admin;

import java.util.Date;

/**
 * Represents a single indexing event that was received.
 */

public class IndexEntry {
    /** Time indexing event occurred */
    public Date date;
    /** Name associated with the indexing event */
    public String name;
    /** code for type of indexing event */
    public int code;
    /** Value associated with the indexing event */
    public String value;
    
    /** Indexing event type code */
    public final static int CODE_ONCE = 0;
    /** Indexing event type code */
    public final static int CODE_HOURLY = 1;
    /** Indexing event type code */
    public final static int CODE_DAILY = 2;
    /** Indexing event type code */
    public final static int CODE_WEEKDAYS = 3;
    /** Indexing event type code */
    public final static int CODE_WEEKLY = 4;
    /** Indexing event type code */
    public final static int CODE_MONTHLY = 5;
    /** Indexing event type code */
    public final static int CODE_YEARLY = 6;
    
    /**
     * Constructor
     */
    public IndexEntry (Date date, String name, int code, String value) {
	// Values are stored as given; code is not checked against isValidCode.
	this.date = date; 
	this.name = name; 
	this.code = code; 
	this.value = value;
    }
    
    /**
     * Compares date of current object with date of another IndexEntry.
     * @param id IndexEntry object to compare to.
     * @return true if current object dated before given object.
     */
    public boolean isBefore (IndexEntry id) { return date.before(id.date); }
    
    /**
     * Compares date of current object with date of another IndexEntry.
     * @param id IndexEntry object to compare to.
     * @return true if current object dated after given object.
     */
    public boolean isAfter (IndexEntry id) { return date.after(id.date); }
    
    /**
     * Compare object to another, checking all field.
     * @param o Object to compare with
     * @return true if all fields match, false otherwise
     */
    
    public boolean equals (Object o) {
	if (o == null || ! (o instanceof IndexEntry))
	    return false;
	IndexEntry other = (IndexEntry) o;
	
	if (code != other.code)
	    return false;
	
	// Compared through the toString text, which has whole seconds, so dates differing only in
	// milliseconds are equal. Example: 12:00:00.100 and 12:00:00.900 match.
	if (! (Date.parse(date.toString()) == 
	       Date.parse(other.date.toString())))
	    return false;
	
	// name and value must be non-null on this object, or equals throws NullPointerException.
	if (! name.equals(other.name))
	    return false;
	
	if (! value.equals(other.value))
	    return false;
	
	return true;
    }
    
    /**
     * Returns whether a given integer is a valid indexing event code.
     * @param code The code to check.
     * @return true if the given code is valid.
     */
    public static boolean isValidCode (int code) { 
	// Valid codes are 0 through 6 inclusive, matching CODE_ONCE to CODE_YEARLY.
	if (code < CODE_ONCE || code> CODE_YEARLY)
	    return false;
	return true;
    }
    
    /**
     * Returns a String representation of the IndexEntry object
     * @return A textual description of the object.
     */
    public String toString () 
    { 
	// The order is date, code, value, name, with name last, unlike the constructor order.
	return date + " " + code + " " + value + " " + name; 
    }
}
