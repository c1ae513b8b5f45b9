package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Basic interface representing an object which maintains a list of 
 * 'Named or otherwise associated String variables' for use in template 
 * substitiution. 
 */
public interface VariableStore
{
	public void writeData( DataOutput out ) throws IOException;
	public void readData( DataInput in ) throws IOException;

	public Object get( String name );
	/**
	 * Indices are those returned by indexOf().
	 */
	public Object get( int ndx );
	/**
	 * TemplateNode treats -1 as "not found" and then tries its virtual nest, so implementations
	 * should return -1 for unknown names.
	 */
	public int indexOf( String name );
	
	public void set( String name, String value );
	public void set( int ndx, String value );
	
	public String getName();
	public String getDescription();
	public void setTime(long l);
	public long getTime();
	
	
	/**
	 * Kept separate from writeData() and readData().
	 */
	public void writeSnapshot( DataOutput out ) throws IOException;
	public void readSnapshot( DataInput in ) throws IOException;

}
