package com.lanbera.quest;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface is implemented by objects capable of returning a data stream
 * in response to a string identifying a resource.
 */
public interface ResourceLoader
{
	/**
	 * Failures to open a resource are reported as IOException.
	 */
	public InputStream openResource( String identifier ) throws IOException;
}
