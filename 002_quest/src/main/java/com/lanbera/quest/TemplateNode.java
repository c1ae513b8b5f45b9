package com.lanbera.quest;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A tree node in the parsed representation of a text template.
 */
public class TemplateNode
{
	private Vector children = null;

	private boolean isVariable;
	/**
	 * Stays -1 until resolve() finds the name in a store.
	 */
	private int variableIndex = -1; // best we can do as a result of resolve()
	private String text; // text content or variable name

	public TemplateNode()
	{
	}

	public TemplateNode( String text )
	{
		this(text, false);
	}

	public TemplateNode( String text, boolean isVar )
	{
		isVariable = isVar;
		this.text = text;
	}

	public void addChild( TemplateNode t )
	{
		if ( children == null )
			children = new Vector();
		children.addElement( t );
	}

	public void removeChild( TemplateNode t )
	{
		if ( children == null ) return;
		children.removeElement( t );
		// children goes back to null when empty, so resolve() and print() skip the loop.
		if ( children.size() == 0 )
			children = null;
	}

	public void resolve( VariableStore varstore )
	{
		if ( isVariable ) 
		{
			// Must run before print() for store lookups to happen; unresolved variables fall back
			// to the virtual nest only.
			variableIndex = varstore.indexOf( text );
		}
		
		if ( children == null ) return;
		for ( Enumeration i = children.elements(); i.hasMoreElements(); )
		{
			TemplateNode node = ( TemplateNode ) i.nextElement();
			node.resolve( varstore );
		}
	}

	/**
	 * Descend through the tree, recursively printing out either text
	 * content or variables (or nothing if they don't exist).
	 */
	public void print( 
		PrintStream out, 
		VariableStore chestOfNestOfLoot) 
			throws IOException
	{				
		print(out, chestOfNestOfLoot, null);
	}
	
	public void print( 
		PrintStream out, 
		VariableStore chestOfNestOfLoot,
		Properties virtualNest) throws IOException
	{

		if ( isVariable )
		{
			Object val = null;
			if ( variableIndex != -1 )
			{
				val = chestOfNestOfLoot.get( variableIndex );
				if ( val != null ) out.print( val.toString() );
			}
			
			// an unresolved variable is looked up in the virtual nest instead

			else if ( virtualNest != null )
			{
				val = virtualNest.get( text );
				if ( val != null ) out.print( val.toString() );
			}
		}
		else if ( text != null ) // otherwise raw text
				out.print( text );

		// Output is flushed after every node.
		out.flush();

		if ( children == null ) return;
		for ( Enumeration i = children.elements(); i.hasMoreElements(); )
		{
			TemplateNode node = ( TemplateNode ) i.nextElement();
			node.print( out, chestOfNestOfLoot, virtualNest);
		}
	}

	/**
	 * Parse the given template into a simple primitive parse tree, in which
	 * %name% marks a variable and %% a literal percent sign.
	 */
	public static TemplateNode parse( String content )
	{
		// The tree is flat, with every node a direct child of root. "a%x%b%%c" yields "a",
		// variable x, "b", "%" and "c".
		TemplateNode root = new TemplateNode();
		StringTokenizer tok = new StringTokenizer( content, "%", true );
		boolean lastPercent = false;
		boolean accepted = false;
		while ( tok.hasMoreTokens() )
		{
			String s = tok.nextToken();
			if ( s.length() == 0 ) 
				s = "<B>EMPTY TOKEN</B>";

			if ( s.equals( "%" ) )
			{
				if ( lastPercent )
				{
					root.addChild( new TemplateNode( "%" ) );
					lastPercent = false;
					accepted = false;
				}
				else if ( accepted )
				{
					accepted = false;
				}
				else
				{
					lastPercent = true;
				}
			}
			else // content
			{
				if ( lastPercent )
				{
					// A name without a closing percent, as in "a%x", still becomes a variable.
					root.addChild( new TemplateNode( s, true ) );
					accepted = true;
				}
				else
				{
					root.addChild( new TemplateNode( s ) );
				}
				lastPercent = false;
			}
		}
		return root;
	}

}
