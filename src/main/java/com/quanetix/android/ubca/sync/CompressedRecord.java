/*
 * Holds one length-prefixed binary record as a private byte array. The record is either copied
 * whole or cut from a larger stream whose bytes 4 to 7 give the record's total length. It can be
 * copied into a larger buffer on request. Any bytes in the stream past the record are kept
 * separately as the trailer.
 */
package com.quanetix.android.ubca.sync;

import android.util.Log;

import com.quanetix.android.ubca.utility.HttpUtil;

/**
 * SPECIFIES A DATA RECORD AND HOW ITS SPECIFIED
 */
public final class CompressedRecord
{
	// THE BYTES THAT SPECIFY A RECORD.
	private byte [] compressed = null;
	
	// EXTRA BYTES FOLLOWING THE RECORD IN THE SOURCE STREAM
	private byte trailer [] = null;

	/**
	 * Length of compressed in bytes; 0 when the record is built empty.
	 */
	private int recSize = 0;
	
	private int trailerSize = 0;
	
	public CompressedRecord()
	{
		this.compressed = null;
		trailer         = null;
		recSize         = 0;
	}
	
	CompressedRecord (byte [] data)
	{
		compressed = new byte[data.length];
		recSize    = data.length;
		System.arraycopy (data, 0, compressed, 0, data.length);		
	}
	
	/**
	 * 
	 * @param stream - byte stream of data
	 * @param start  - where you want to start reading the byte stream
	 * @param size   - size of the byte stream - in case there is more information at the end - that you don't need for now
	 * @param max    - not used
	 */
	public CompressedRecord(byte [] stream, int start, int size, boolean max)
	{
		// The length comes from the record's second 4-byte word and counts the whole record,
		// header included. E.g. start 20, size 100, recSize 60: bytes 20..79 become the record and
		// the remaining 40 bytes become the trailer.
		recSize = HttpUtil.bytesToInt (stream [start+4], stream [start+5], stream [start+6], stream [start+7]);
		
		if (recSize<= size)
		{
			compressed = new byte[recSize];
			System.arraycopy (stream, start, compressed, 0, recSize);
			trailerSize = size - recSize;
			trailer     = new byte[trailerSize];
			System.arraycopy (stream, start+recSize, trailer, 0, trailerSize);
		}
		else
		{
			Log.e("ub", recSize + " recSize <= size " + size);
			// Both arrays stay null, so copyTo throws NullPointerException and getCompressed
			// returns null for this record.
			compressed = trailer = null;
		}
	}
	
	/**
	 * This will take the byte record and copy it onto the end of an existing set of bytes
	 * so if you are making a a file Download - you could have a stream of records and do it this way. 
	 * 
	 * @return the position just after the copied bytes
	 */
	public final int copyTo (byte [] bytes, int start)
	{
    	// The bounds are checked up front so the exception message carries the buffer length,
    	// start and record length.
    	if ((start+compressed.length) > bytes.length)
    	{
    		throw new ArrayIndexOutOfBoundsException ("max:" + bytes.length + " start:" + start + " compressedLn:" + compressed.length);
    	}
    	System.arraycopy (compressed, 0, bytes, start, compressed.length);

    	return start+compressed.length;
	}
	
	/**
	 * get the compact representation of the record
	 */
	public final byte [] getCompressed(){
		if (compressed == null)
		{
			Log.e("ub", "PROBLEM WITH NULL COMPRESSED REC");
		}
	    return compressed;
	}
}
