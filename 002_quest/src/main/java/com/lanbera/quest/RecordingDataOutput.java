/*
 * Wraps another DataOutput, forwarding each write to it and, while logging is on, feeding bytes or
 * values from that write into one MD5Digest kept for the object's lifetime. The wrapped output is
 * written first, so a write that throws adds nothing to the digest. Booleans, chars, floats and
 * doubles are forwarded but never logged.
 */
package com.lanbera.quest;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A DataOutput that forwards everything to another one and, while logging
 * is on, reports the written data to a digest.
 */
public class RecordingDataOutput implements DataOutput
{
    /**
     * Accumulates across all logged writes; getLog hands out this same digest object.
     */
    private MD5Digest log;
    private boolean logging;

    private DataOutput out;

    public RecordingDataOutput( DataOutput out, boolean logging )
    {
        this.out = out;
        log = new MD5Digest();    
        this.logging = logging;    
    }
    
    public MD5Digest getLog()
    {
        return log;
    }
    
    /**
     * Turning logging off only skips later updates; whatever was already fed stays in the digest.
     */
    public void setLogging( boolean onOrOff )
    {
        logging = onOrOff;
    }

    public void write( int x ) throws IOException
    {
        out.write( x );
        if ( logging ) log.update( ( byte ) x );
    }

    public void write( byte [] buf ) throws IOException
    {
        out.write( buf );
        if ( logging ) log.update( buf );
    }

    public void write( byte [] buf, int offset, int len )
            throws IOException
    {
        out.write( buf, offset, len );
        if ( logging )
        {
            // Only the len bytes starting at offset are fed, one at a time, matching what reached
            // the wrapped output.
            for ( int i = 0; i < len; ++i )
                log.update( buf[ offset + i ] );
        }
    }

    public void writeBoolean( boolean v )
            throws IOException
    {
        out.writeBoolean( v );
    }

    public void writeByte( int v )
            throws IOException
    {
        out.writeByte( v );
        if ( logging ) log.update( ( byte ) v );
    }

    public void writeShort( int v )
            throws IOException
    {
        out.writeShort( v );
        if ( logging ) log.update( ( short ) v );
    }

    public void writeChar( int v )
            throws IOException
    {
        out.writeChar( v );
    }

    public void writeInt( int v )
            throws IOException
    {
        out.writeInt( v );
        // Only the value cast to short is fed, so writeInt(0x12345678) adds 0x5678; writeLong
        // below likewise feeds just its low 16 bits.
        if ( logging ) log.update( ( short ) v );
    }

    public void writeLong( long v )
            throws IOException
    {
        out.writeLong( v );
        if ( logging ) log.update( ( short ) v );
    }

    public void writeFloat( float v )
            throws IOException
    {
        out.writeFloat( v );
    }

    public void writeDouble( double v )
            throws IOException
    {
        out.writeDouble( v );
    }

    public void writeBytes( String s )
            throws IOException
    {
        out.writeBytes( s );
        if ( logging )
        {
            // Each char contributes only its low byte, the same byte writeBytes sends, so 'A'
            // feeds 0x41.
            int len = s.length();
            for ( int i = 0; i < len; ++i )
                log.update( ( byte ) s.charAt( i ) );
        }
    }

    public void writeChars( String s )
            throws IOException
    {
        out.writeChars( s );

        // each char is logged as its high and low byte
        if ( logging )
        {
            int len = s.length();
            for ( int i = 0; i < len; ++i )
            {
                char c = s.charAt( i );
                log.update( ( byte ) ( ( c >>> 8 ) & 0xFF ) );
                log.update( ( byte ) ( ( c >>> 0 ) & 0xFF ) );
            }
        }
    }

    public void writeUTF( String s )
            throws IOException
    {
        out.writeUTF( s );
        // A null string skips logging; otherwise the whole string goes to the digest's String
        // update.
        if ( s != null && logging ) log.update( s );
    }

}
