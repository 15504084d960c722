/*
 * Carries one resource's id, type, version and extra strings, where its blob sits (bundle name,
 * file position, size) and, once decrypt has run, the blob bytes. Entries come from a database
 * row, from a bundle record whose leading C string holds "id|type|version|extra", or start out
 * empty. decrypt stores the bytes, first deciphering them with a key built from the device id and
 * activation key when the id lies in the encrypted range. The text and number getters then read
 * those bytes.
 */
package com.quanetix.android.ubca.resources;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.BlockCipher;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.util.StringTokenizer;

/** a resource entry, optionally holding its (decrypted) blob data */
public final class ResourceEntry
{
  private String id;
  private String type;
  private String version;
  /**
   * Defaults to empty, so the no-argument constructor leaves extra non-null.
   */
  private String extra               = "";
  private String dbName;
  /**
   * These are the blob's offset and length in its bundle file; decrypt later overwrites blobSize
   * with the real length.
   */
  private int    filePos, blobSize;
  /**
   * Stays null until decrypt runs; getLeadingNumber needs it set.
   */
  private byte[] data                = null;

  public ResourceEntry()
  {
  }

  public ResourceEntry( final String ID, final String type, final String version, final String extra,
      final String dbNameArg, final int filePosArg, final int blobSizeArg )
  {
    id = ID;
    this.type = type;
    this.version = version;
    this.extra = extra;
    dbName = dbNameArg;
    filePos = filePosArg;
    blobSize = blobSizeArg;
  }

  /** read an entry from its meta string, placing position and size past the meta data */
  public ResourceEntry( final byte[] entrydata, final int entrysize, final int entrypos, final int flags,
      final boolean encrypted, final String dbPath )
  {
    dbName = dbPath;
    filePos = entrypos;
    // The string needs four pipe-separated tokens or nextToken throws NoSuchElementException.
    // StringTokenizer skips empty fields, so an empty field would shift the fields after it.
    final String metastr = HttpUtil.readCString( entrydata, 0 );
    // metastring formatted as : id|type|version|extra
    final StringTokenizer metatoks = new StringTokenizer( metastr, "|" );
    id = metatoks.nextToken();
    type = metatoks.nextToken();
    version = metatoks.nextToken();
    extra = metatoks.nextToken();
    // For example, "20001|TXT|3|a" gives 5+3+1+1+4 = 14. With entrysize 100, blobSize becomes 86
    // and filePos moves 14 past entrypos. The 4 counts the three separators plus one byte.
    final int metaLength = id.length() + type.length() + version.length() + extra.length() + 4; // constant for metastr separators
    blobSize = entrysize - metaLength;
    filePos += metaLength;
  }

  /** store the blob data, decrypting it for entries with ids between 20000 and 30000 */
  public final void decrypt( final Context context, final byte[] encryptedData, final String activation )
  {
    // blobSize now follows the given array, replacing the size taken from the row or the bundle.
    blobSize = encryptedData.length;
    byte tmp[] = null;
    final int nid = Integer.parseInt( id );
    // The id must be numeric or parseInt throws. With exclusive bounds, only ids 20001 to 29999
    // are deciphered; all others are copied as they are.
    if( nid > 20000 && nid < 30000 )
    {
      tmp = new byte[ blobSize ];
      final String deviceId = UBActivity.getDeviceId2( context );
      new HttpUtil();
      activation.toLowerCase();
      final byte IV[] = new String( "catinhat" ).getBytes();
      // key is device id + activation key, cut or padded to 56 characters
      String encKey = deviceId + activation;
      // The key is fixed at 56 chars. A 16-char device id plus a 20-char activation gives 36, so
      // the first 20 chars of the fixed text are appended; a 60-char result is cut to 56.
      final int padLength = 56 - encKey.length();
      if( padLength <= 0 )
        encKey = encKey.substring( 0, 56 );
      else if( padLength > 0 )
        encKey = encKey + "Examplecorp Health develops next-generation knowledge management systems for healthcare. The company's handheld and Web-based technology platform and information architecture services provide the infrastructure and tools to deploy advanced systems for acquiring, managing, and sharing knowledge."
            .substring( 0, padLength );
      try
      {
        final byte theKey[] = encKey.getBytes();
        final BlockCipher cipher = new BlockCipher();
        cipher.init( 2, theKey );
        cipher.setIv( IV );
        // Works on whole 8-byte blocks, e.g. a 24-byte blob is 3 blocks. If this throws, the error
        // is logged and tmp keeps whatever had been written.
        cipher.processBlocks( encryptedData, 0, tmp, 0, tmp.length / 8 );
      }
      catch( Exception e )
      {
        Log.e( "ub", "problem in decryption: " + e );
      }
    }
    else
      tmp = encryptedData;
    // data is always its own array: when deciphered, tmp is new, and otherwise tmp is the caller's
    // array and gets copied.
    data = new byte[ blobSize ];
    System.arraycopy( tmp, 0, data, 0, blobSize );
  }

  public final String getDbName()
  {
    return dbName;
  }

  public final int getFilePos()
  {
    return filePos;
  }

  public final byte[] getData()
  {
    return data;
  }

  public final String getText()
  {
    String ret = null;
    try
    {
      // Uses the platform default charset. When data is null, the caught exception makes this
      // return null.
      ret = new String( data ).trim();
    }
    catch( java.lang.NullPointerException npe )
    {
    }
    return ret;
  }

  public final int getLeadingNumber()
  {
    int numeindex = 0;
    // Stops at the first non-digit, e.g. "42abc" gives 42. Data that doesn't start with a digit
    // leaves an empty string, and parseInt throws NumberFormatException.
    while( numeindex < data.length && Character.isDigit( (char)data[ numeindex ] ) )
      numeindex++;
    return Integer.parseInt( new String( data, 0, numeindex ) );
  }

  public final int getBlobSize()
  {
    return blobSize;
  }

  public final int getId()
  {
    // Parses on every call; a non-numeric id throws NumberFormatException.
    return Integer.parseInt( id );
  }

  public final String getVersion()
  {
    return version;
  }

  public final String getExtra()
  {
    return extra;
  }

  public final String getType()
  {
    return type;
  }

  @Override
  public final String toString()
  {
    // Uses the same pipe format that the metadata constructor parses.
    return new String( id + "|" + type + "|" + version + "|" + extra );
  }
}
