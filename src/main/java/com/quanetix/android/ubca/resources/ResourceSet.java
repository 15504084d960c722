/*
 * Holds the named resources listed by one index record: text, property sets and image locations.
 * They are parsed once when the set is opened and then looked up by name. A single shared instance
 * is kept. open and openById return it when it matches the requested name and type or id, and
 * otherwise build a new one from the record found through ResourceDB. getImage turns image entries
 * into StoredImage objects and remembers them by path.
 */
package com.quanetix.android.ubca.resources;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.image.ImageFile;
import com.quanetix.android.ubca.image.StoredImage;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public final class ResourceSet
{
	// Returns the shared ResourceSet, replacing it if it was opened for another name or type.
  public static ResourceSet open(Context ctxt, String n, String t)
  {
	// Matching needs both name and type, so a set built by id, with null name and type, is always
	// replaced here.
	if (instance != null)
	{
	  if (!(n.equals(((ResourceSet)instance).baseName) && t.equals(((ResourceSet)instance).type)))
		instance = null;
	}
	if (instance == null)
	  instance = new ResourceSet(ctxt, n, t);
	return instance;
  }

  // Returns the shared ResourceSet, replacing it if it was opened for another id.
  public static ResourceSet openById(Context ctxt, int id)
  {
	if (instance != null)
	{
	  // A set opened by name also has an id, taken from its index record in parseIndex, so
	  // openById can reuse it.
	  if (id != ((ResourceSet)instance).id)
		instance = null;
	}
	if (instance == null)
	  instance = new ResourceSet(ctxt, id);
	return instance;
  }


  /**
   * Builds a red HTML message naming the first three tokens, with "null" for any missing one, and
   * adds the reason only when excp is non-empty. tokens needs at least three elements, and excp
   * must not be null.
   */
  public static String missingImageMessage(String[] tokens, StringBuilder excp)
  {
    String s = "<font color=\"red\" size=\"2\">Image not found: ";
	s += (tokens[0] == null ? "null" : tokens[0]);
	s += ":";
	s += (tokens[1] == null ? "null" : tokens[1]);
	s += ":";
	s += (tokens[2] == null ? "null" : tokens[2]);
	s += (excp.length() == 0 ? "" : "<br>reason: " + excp.toString() + "</font>");
	return s;
  }

  private ResourceSet(Context ctxt, String n, String t)
  {
    id = 0;
    baseName = n;
    type = t;
    ResourceDB db = ResourceDB.getInstance(ctxt);
    // A name and type with no matching record leave the set with no resources.
    ResourceEntry loc = db.findByExtra(ctxt, n, t);
    if (loc != null)
    {
      parseIndex(ctxt, loc);
    }
  }

  private ResourceSet(Context ctxt, int id)
  {
	this.id = id;
	baseName = null;
	type = null;
    ResourceDB db = ResourceDB.getInstance(ctxt);
    ResourceEntry loc = db.findById(ctxt, id);
    if (loc != null)
      parseIndex(ctxt, loc);
  }

  //
  // Parses the index record, storing the images, strings and properties it lists by name
  //
  private void parseIndex(Context ctxt, ResourceEntry loc)
  {
	pending = true;
	if (loc != null)
	{
	  pending = false;
	  byte[] res0Data = loc.getData();
	  // The id becomes the index record's id, and an entry with a nonzero extra byte refers to the
	  // record that many ids after it.
	  id = loc.getId();
	  if (res0Data == null || res0Data.length < 5)
		return;
	  // Byte 0 is the format version and bytes 1 to 4 the entry count. Entries start at byte 5 for
	  // versions below 2 and at byte 6 otherwise.
	  int version = res0Data[0];
	  int numRes = HttpUtil.bytesToInt(res0Data[1], res0Data[2], res0Data[3], res0Data[4]);
	  int offset = (version < 2) ? 5 : 6;
	  ResourceEntry cachedResource = null;
	  byte[] cachedData = null;
	  ResourceDB db = ResourceDB.getInstance(ctxt);
	  for (int i = 0; i < numRes; i++)
	  {
		// Each entry needs 6 fixed bytes, or 7 from version 2 on, and parsing stops at the first
		// entry that would run past the data. For version 2, an entry at 6 has its data offset in
		// bytes 6-7, type in 8-9, size in 10-11, extra in 12, and its name from 13 up to a zero
		// byte.
		if (offset + ((version > 1) ? 7 : 6) > res0Data.length)
		  break;
		int dataOffs = ((res0Data[offset] & 0xff) << 8) | (res0Data[offset + 1] & 0xff);
		offset += 2;
		int type = ((res0Data[offset] & 0xff) << 8) | (res0Data[offset + 1] & 0xff);
		offset += 2;
		int resSize = ((res0Data[offset] & 0xff) << 8) | (res0Data[offset + 1] & 0xff);
		offset += 2;
		int resExtra = 0;
		if (version > 1)
		{
		  resExtra = res0Data[offset] & 0xff;
		  offset++;
		}
		String resName = "";
		while (offset < res0Data.length && (char)res0Data[offset] != 0)
		{
		  resName += ((char)res0Data[offset]);
		  offset++;
		}
		// Skips the zero byte that ends the name.
		offset++;
		// With no dot in the name, the whole name is taken as the extension.
		String extension = resName.substring(resName.lastIndexOf('.') + 1);
		ResourceType rt;
		switch (type)
		{
		  case 0x01:
		    rt = ResourceType.HTML;
		    break;
		  
		  case 0x02:
		    rt = ResourceType.XML;
		    break;
		    
		  case 0x03:
		    rt = ResourceType.BMP;
		    break;
		    
		  case 0x04:
		    rt = ResourceType.JPEG;
		    break;
		  
		  case 0x05:
		    rt = ResourceType.GIF;
		    break;
		    
		  case 0x0d:
		    rt = ResourceType.PNG;
		    break;
		    
		  case 0x0e:
		    rt = ResourceType.PROP;
		    break;
		    
		  case 0x0f:
		    rt = ResourceType.TIF;
		    break;
		  
		  case 0x10:
            rt = ResourceType.CSS;
            break;

		  default:
		    rt = ResourceType.NONE;
		}
		// An unknown type code still counts as CSS when the extension is "css"; other unknown
		// codes match no case below and are not stored.
		if (rt == ResourceType.NONE && extension.compareTo("css") == 0)
		    rt = ResourceType.CSS;
		
		// cachedData is reset for each entry while cachedResource carries over, so consecutive
		// entries that share a separate record fetch it only once.
		cachedData = null;
		switch (rt)
		{
		  case BMP:
		  case JPEG:
		  case GIF:
		  case PNG:
		  case TIF:
			// Images are stored only as a location: the record id plus extra, and the offset and
			// size within it. getImage hands these to StoredImage.
			ImageEntry ie = new ImageEntry(this, id + resExtra, dataOffs, resSize, rt);
		    resources.put(resName, ie);
		    break;

		  case HTML:
		  case XML:
		  case CSS:
			if (resExtra != 0)
			{
			  if (cachedResource != null  &&  cachedResource.getId() == (id + resExtra))
				cachedData = cachedResource.getData();
			  else
				cachedResource = null;
			  if (cachedResource == null)
			  {
				cachedResource = db.findById(ctxt, id + resExtra);
				// An entry whose record is missing from the database is left out.
				if (cachedResource == null)
				  break;
				cachedData = cachedResource.getData();
			  }
			}
			String dataPoint;
			// Text kept in the index record is read with its stated size, while text in another
			// record is read from the offset up to a terminator.
			if (cachedData == null)
			  dataPoint = HttpUtil.readString(res0Data, dataOffs, resSize);
			else
			  dataPoint = HttpUtil.readCString(cachedData, dataOffs);
			resources.put(resName, dataPoint);
			break;

		  case PROP:
			if (resExtra != 0)
			{
			  if (cachedResource != null  &&  cachedResource.getId() == (id + resExtra))
				cachedData = cachedResource.getData();
			  else
				cachedResource = null;
			  if (cachedResource == null)
			  {
				cachedResource = db.findById(ctxt, id + resExtra);
				// As with text, a property set whose record is missing is left out.
				if (cachedResource == null)
				  break;
				cachedData = cachedResource.getData();
			  }
			}
			Properties props = new Properties();
		    dataPoint = null;
			// Property text is read up to a terminator in both cases, so resSize is not used for
			// it.
			if (cachedData != null)
			  dataPoint = HttpUtil.readCString(cachedData, dataOffs);
			else
			  dataPoint = HttpUtil.readCString(res0Data, dataOffs);
			// Each line not starting with # is split at its first =, and lines without = are
			// ignored. The value is trimmed but the key is kept as written, so "size = 4" gives
			// key "size " and value "4".
			StringTokenizer st = new StringTokenizer(dataPoint, "\n");
			while (st.hasMoreTokens())
			{
              String entry = st.nextToken();
			  if (!entry.startsWith("#"))
			  {
				int eqpos = entry.indexOf('=');
				if (eqpos != -1)
				{
				  String name = entry.substring(0, eqpos);
                  String value = entry.substring(eqpos + 1, entry.length());
                  props.put(name, value.trim());
				}
			  }
			}
			resources.put(resName, props);
			break;
		}
	  }
	}
  }

  /**
   * Only text entries are Strings; a name that maps to an image entry or a property set fails the
   * cast.
   */
  public final String getString(String name)
  {
    String result = (String)(resources.containsKey(name) ? resources.get(name) : null);
    return result;
  }

  //
  // Looks up an image by path, trying other image extensions when the path itself is not found
  //
  public final ImageFile getImage(Context ctxt, String DUMMY_PDB, String baseName, String path, StringBuilder excp)
  {
    ImageFile result = null;
    StoredImage insi;
    if (images.contains(path))
      result = (ImageFile)images.get(path);
    else if (DUMMY_PDB.equals("cat"))
     {
      // For the "cat" source, the image is built from baseName and path directly, without the
      // index entries.
      insi = new StoredImage(ctxt, baseName, path);
      result = insi;
    }
    else
    {
      ImageEntry ie = null;
      int pos = -1;
      if (path != null)
       {
         ie = (ImageEntry)resources.get(path);
         pos = path.lastIndexOf('.');
      }
      // With a dot in the path and no entry under it, the extension is replaced in turn by jpg,
      // gif, jpeg, png and tif, and the first name found is used. For "map.bmp" the tries are
      // "map.jpg", then "map.gif", and so on.
      if (pos != -1)
       {
         String newPath = path;
         if (ie == null)
          {
           ie = (ImageEntry)resources.get(path);
          if (ie == null)
           {
            String noext = path.substring(0, pos+1);
            newPath = noext + "jpg";
            ie = (ImageEntry)resources.get(newPath);
            if (ie == null)
             {
              newPath = noext + "gif";
              ie = (ImageEntry)resources.get(newPath);
              if (ie == null)
               {
                newPath = noext + "jpeg";
                ie = (ImageEntry)resources.get(newPath);
                if (ie == null)
                 {
                  newPath = noext + "png";
                  ie = (ImageEntry)resources.get(newPath);
                  if (ie == null)
                   {
                    newPath = noext + "tif";
                    ie = (ImageEntry)resources.get(newPath);
                  }
                }
              }
            }
          }
        }
        if (ie != null)
         {
          try
          {
            // The StoredImage is keyed by the record id and the name actually found, so one record
            // reached under different names gets different keys.
            insi = new StoredImage(ctxt, ie.recordId + "-" + newPath, ie.recordId, ie.dataSize, ie.dataOffset);
            result = insi;
          }
          catch (Exception e)
          {
			Log.e("ub", "ResourceBundle.getImage e: " + e);
			result = null;
          }
         }
         else if (excp != null)
         {
			// The reason given depends on whether this set's index record can still be found by
			// id.
			ResourceEntry res0 = ResourceDB.getInstance(ctxt).findById(ctxt, id);
			if (res0 ==  null)
			  excp.append("Resource for image does not exist.  Please update your content.");
			else
			  excp.append("Null image resource record");
          result = null;
        }
     }
      else if (excp != null)
       {
        // Reached when the path is null or has no dot.
        excp.append("Invalid file name: " + path);
        result = null;
      }
    }
    // Found images are remembered under the requested path, not under the name that matched.
    if (result != null)
      images.put(path, result);
    return (result);
  }



  /**
   * Returns the stored object as is: a String, a Properties, an ImageEntry or null.
   */
  public final Object get(String name)
  {
    return resources.get(name);
  }

  public final boolean isPending()
  {
	return pending;
  }

  //
  // private
  //

  private static ResourceSet instance = null;
  
  private String baseName, type;
  private int id;
  /**
   * Maps each entry name to its text, Properties or ImageEntry.
   */
  private Hashtable resources = new Hashtable();
  /**
   * Caches ImageFile results from getImage by requested path.
   */
  private Hashtable images = new Hashtable();
  private boolean pending;
}
