/*
 * Describes one downloadable deck. It is built either from separate text fields or by parsing a
 * binary header of two 4-byte ints and four zero-terminated strings, optionally followed by one
 * embedded record. download fetches the deck's records over HTTP into a list, and writeRecords
 * then adds them to a PdbDatabase in the order the server sent them. serialize writes the header
 * back in the layout parse reads, appending a record only when exactly one is available. The
 * loaded flag reports whether the last download succeeded.
 */
package com.quanetix.android.ubca.sync;

import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.utility.IndexEntry;
import com.quanetix.android.ubca.utility.PdbDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public final class DeckEntry
{
	  private int     deckId  = 0;
	  private int		    flags   = 0;
	  private String	    name;
	  private String	    description;
	  private String	    fileCode;
	  private String	    extra;
	  private String	    category;
	  private String	    dataDir;

	  private CompressedRecord recordData = null;
	  
	  /**
	   * Filled by download with each new record inserted at index 0; stays null until a download
	   * gets an HTTP 200 reply.
	   */
	  private ArrayList records = null;
	  
	  /**
	   * Starts true, so an entry that was never downloaded reports itself as loaded.
	   */
	  private boolean loaded = true;
	  
	  public DeckEntry (String dir, String name, String ds, String id, String extra, String fileCode, String cat, String flags, String creatorId)
	  {
		  this.name = name;
		  this.extra = extra;
		  this.description = ds;
		  this.fileCode    = fileCode;
		  this.category    = cat;
		  // A non-numeric id throws NumberFormatException here, while a bad flags value falls back
		  // to 0 below.
		  if (id != null)
			  this.deckId      = Integer.parseInt (id);
		  else
			  this.deckId = 0;

		  int f = 0;

		  if (flags != null)
		  {
			  try
			  {
				  f = Integer.parseInt(flags);
			  }
	  		  catch (NumberFormatException nfe)
	  		  {  f = 0;
	  		     Log.e("ub", "bad flag:" + flags);
	  		  }
		  }
		  this.flags = f;
		  this.dataDir       = UBActivity.getDataDirPath (dir, creatorId);
	  }

	  /**
	   * Parses the header and keeps the embedded record when the version and size allow it.
	   */
	  public DeckEntry(byte [] b, String dir, String creatorId)
	  {
		 parse (b, dir, creatorId, true);
	  }

	  /**
	   * The max argument is ignored; this form never keeps an embedded record.
	   */
	  public DeckEntry(byte [] b, String dir, String creatorId, boolean max)	
	  {
		 parse (b, dir, creatorId, false);
	  }
	  
	  /**
	   * Layout: bytes 0-3 deck id, bytes 4-7 flags, then name, description, fileCode and extra as
	   * zero-terminated single-byte strings, with whatever follows being the embedded record. Each
	   * loop runs until it finds a zero byte, so a missing terminator ends in
	   * ArrayIndexOutOfBoundsException.
	   */
	  private void parse(byte [] b, String dir, String creatorId, boolean live)
	  {
		 int size = b.length;
	  	 deckId = HttpUtil.bytesToInt (b [0], b [1], b [2], b [3]);
	  	 flags  = HttpUtil.bytesToInt (b [4], b [5], b [6], b [7]);
	  	 
	  	 int pos = 8;
	  	 name    = "";
	  	 while (b [pos] != 0) name += (char) b [pos++];
	  	 
	  	 pos++;
	  	 description = "";
	  	 while (b [pos] != 0) description += (char) b [pos++];
	  	 // Description and fileCode are trimmed; name and extra keep their spaces.
	  	 description = description.trim();

	  	 pos++;
	  	 fileCode = "";
	  	 while (b [pos] != 0) fileCode += (char) b [pos++];
	  	 fileCode = fileCode.trim();
	  	 pos++;
	  	 extra = "";
	  	 while (b [pos] != 0) extra += (char) b [pos++];

	  	 pos++;
	  	 // The last three characters of fileCode must be digits, e.g. "DECK001" gives version 1. A
	  	 // code shorter than three characters, or one not ending in digits, throws.
	  	 int version = Integer.parseInt (fileCode.substring (fileCode.length()-3, fileCode.length()));

	  	if (live && version == 1)
	  	{
	  	 // Only a remainder of 10 to 64000 bytes is kept as the record. Any other size leaves no
	  	 // record and replaces fileCode with "BAD".
	  	 if ((size-pos) > 9 && (size-pos) < 64001)
	  	 {
	  	   recordData = new CompressedRecord(b, pos, size-pos, true);
	  	 }
	  	 else
	  	 {
	  		 recordData = null;
	  		 fileCode = "BAD";
	  	 }
	  	}
	  	else
	  		recordData = null;

	  	 this.dataDir = UBActivity.getDataDirPath (dir, creatorId);
	  }

	  /**
	   * Looks for a file named J<deckId>_<key> in the data directory; e.g. deck 42 with key abc
	   * looks for J42_abc.
	   */
	  public final boolean isCached (String key)
	  {	  	
	  	  String prefix = "J" + getDeckIdText() + "_";
	  	  return PdbDatabase.fileExists(this.dataDir, prefix + key);
	  }

	  
	  /**
	   * Requests baseUrl + "cogniq/update/data/<deckId>/<fileCode>.edm?id=<key>", so baseUrl must
	   * end with a separator. Returns loaded, which the I/O and URL handlers set to false. Any
	   * other exception returns false directly.
	   */
	  public final boolean download(ProgressReporter progress, String baseUrl, String key)
	  {
			try
			{
		  	 	StringBuffer combined = new StringBuffer(baseUrl);
		  	 	combined.append ("cogniq");           //cogniq
				combined.append("/update/data/" + deckId);
				combined.append ("/");
				combined.append (fileCode);           //file code
				combined.append (".edm?id=");         //extension
				combined.append (key);                //key

				HttpURLConnection connection = null;
				
				int chunk = 1024;
				
				Log.i ("sync", "Downloading " + combined + "");
				
			    try
				{
					URL urlObject = new URL(combined.toString());
					connection = (HttpURLConnection) urlObject.openConnection();
					connection.setUseCaches(false);

			    InputStream socket = null;
		  	     
				try
	    		{
					String msg = "";
					int rsp = connection.getResponseCode();
					if (rsp == HttpURLConnection.HTTP_OK)
					{	    			
						socket = connection.getInputStream();

						byte [] byte4 = new byte [4];
						
						this.records = new ArrayList();
						// The body is a 4-byte record count, then each record preceded by its
						// 4-byte size. Each of these headers is taken with a single read call.
						socket.read (byte4, 0, byte4.length);
						int recCount = HttpUtil.bytesToInt (byte4 [0], byte4 [1], byte4 [2], byte4 [3]);
						int read0    = socket.read (byte4, 0, byte4.length);
						int recSize  = read0;
						recSize = HttpUtil.bytesToInt (byte4 [0], byte4 [1], byte4 [2], byte4 [3]);
						// A body that ends right after the count marks the load as failed.
						if (read0 <= 0)
	    				{
						  if (progress != null)
							msg = "problem content:" + this.name;

	    				  this.loaded = false;
	    				}
						else
						{
						  int i = 1;
						  while (read0 > 0)
						  {
							  // Stops after recCount records. E.g. with recCount 2, the size word
							  // read after the second record is discarded when the check at the
							  // loop end sees i = 3.
							  if (i > recCount) break;
							  ++i;
							  // A size above 66000 or below 0 stops the loop with loaded false;
							  // records already read stay in the list.
							  if (recSize > 66000)
							  {
								 this.loaded = false;
								 break;
							  }
							  if (recSize < 0)
							  {
								 this.loaded = false;
								 break;
							  }
							  byte [] data = new byte [recSize];
							  int offset0 = 0;
							  // Fills the record in reads of at most 1024 bytes until recSize
							  // bytes have arrived.
							  while (offset0 < recSize)
							  {
								  read0 = socket.read (data, offset0, Math.min(chunk, recSize-offset0));
								  offset0 += read0;
							  }
							  CompressedRecord rec = new CompressedRecord(data);
							  // Inserting at 0 reverses the stream order, which writeRecords
							  // undoes by walking the list from the end.
							  this.records.add (0, rec);
							  read0 = socket.read (byte4, 0, byte4.length);
							  if (read0 == 0) break;
							  if (i > recCount) break;
							  recSize = HttpUtil.bytesToInt (byte4 [0], byte4 [1], byte4 [2], byte4 [3]);
						  }
						}
						socket.close();
					}
					else
					{
					   if (progress != null) 
				    	  msg = "Data " + "Problem Loading " + ":" + combined + " " + rsp;
				       Log.e("ubsync", "JournalDB.load(): " + combined + " " + rsp);
					   this.loaded = false;
					}
				}
				catch(IOException ioe1)
				{
				   if (ioe1.toString().contains("UnknownHostException"))
				   {
					   if (progress != null)
					   {
			   	          String es = ioe1.toString();
					   }
				   }
				   this.loaded = false;
				   if (socket != null)
				   {
					   try {socket.close();}catch(Exception er){}
				   }
				  Log.e("ubsync", "JournalDB.load(): " + ioe1);
				}
			}
		    catch (MalformedURLException e3)
		    {
		       this.loaded = false;
		       if (progress != null)
		       {
		    	  String es = e3.toString();
		       }
		       Log.e("ubsync", "JournalDB.load(): " + e3);
		    }
		}
		catch(Exception ex)
		{
	       if (progress != null)
	       {
		     String es = ex.toString();
	       }
		   Log.e("ubsync", "JournalDB.load(): " + ex);
		   return false;
		}
		return this.loaded;
	  	 
	  }
	  
	  /**
	   * Adds the records from the last list element to the first, which is the order the server
	   * sent them. With no download it adds nothing, and it always returns true.
	   */
	  public final boolean writeRecords (PdbDatabase db, ProgressReporter progress)
	  {
		  if (records != null)
		  {
			  Log.i("sync", name + " (" + deckId + ") writing " + records.size() + " recs");
			  
			  for (int i=records.size(); i>0; --i)
			  {
				  CompressedRecord cr = (CompressedRecord) records.get (i-1);
				  db.addRecord (new IndexEntry(cr.getCompressed()));
			  }
		  }
		  return true;
	  }
	  
	  public final String getDeckIdText()
	  {
	  	return "" + deckId;
	  }
	  
	  /**
	   * Writes the layout that parse reads into a 66000-byte scratch buffer, then trims it to the
	   * used length. Each character is cut to its low byte, so only single-byte text survives a
	   * round trip.
	   */
	  public final byte [] serialize()
	  {
		  byte [] bytes = new byte [64000+2000];

		  int start = 0;

		  HttpUtil.writeIntBigEndian (bytes, start, deckId); start += 4;
		  HttpUtil.writeIntBigEndian (bytes, start, flags);  start += 4;

		  // each string is written from a fixed base and terminated by a zero byte
		  int base = start;
		  for (int i=0; i<this.name.length(); ++i)
		  {
			  bytes [i+base] = (byte) this.name.charAt (i);
			  ++start;
		  }
		  bytes [start] = 0;
		  ++start;

		  base = start;
		  for (int i=0; i<this.description.length(); ++i)
		  {
			  bytes [i+base] = (byte) this.description.charAt (i);
			  ++start;
		  }
		  bytes [start] = 0;
		  ++start;

		  base = start;
		  for (int i=0; i<this.fileCode.length(); ++i)
		  {
			  bytes [i+base] = (byte) this.fileCode.charAt (i);
			  ++start;
		  }
		  bytes [start] = 0;
		  ++start;

		  base = start;
		  for (int i=0; i<this.extra.length(); ++i)
		  {
			  bytes [i+base] = (byte) this.extra.charAt (i);
			  ++start;
		  }
		  bytes [start] = 0;
		  ++start;


		  // With downloaded records, the one record is appended only when the list holds exactly
		  // one; with several, none is appended. Without a download, the parsed embedded record is
		  // appended if there is one.
		  if ((records == null ? recordData != null : records.size() == 1))
		  {
			  CompressedRecord rec = records != null ? (CompressedRecord) this.records.get (0) : recordData;
			  start = rec.copyTo (bytes, start);
		  }

		  byte [] small = new byte [start];

		  System.arraycopy (bytes, 0, small, 0, start);

		  return small;
	  }

	  
	  //GETTERS AND SETTERS
	  public final boolean isLoaded()
	  {
		  return this.loaded;
	  }
	  
	  public final String getCategory()
	  {
		  return category;
	  }
	  
	  public final String getFileCode()
	  {
		  return this.fileCode;
	  }
	  
	  public final int getDeckId()
	  {
		  return deckId;
	  }
	  
	  public final String getName()
	  {
		  return name;
	  }
}
