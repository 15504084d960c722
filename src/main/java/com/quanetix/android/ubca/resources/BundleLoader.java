/*
 * Reads, caches, downloads, lists and deletes the records of one resource bundle whose files are
 * named from the prefix given at construction. listRecords turns the bundle's index database for a
 * data directory into ResourceEntry objects. loadRecord then fills each entry by decrypting its
 * blob. The blob is read from the bundle file at the entry's file position, or taken from an entry
 * cached earlier under the same record id. downloadBundle fetches the bundle through
 * PdbDownloader, and bundleExists and deleteBundle work on the files named from the prefix and an
 * index.
 */
package com.quanetix.android.ubca.resources;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.sync.PdbDownloader;
import com.quanetix.android.ubca.sync.ProgressReporter;
import com.quanetix.android.ubca.utility.IndexEntry;
import com.quanetix.android.ubca.utility.PdbDatabase;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class BundleLoader
{
    /**
     * The prefix names every file this loader touches, and downloadBundle needs it to hold an
     * underscore after its first character.
     */
    public BundleLoader(String index)
    {
        bundlePrefix = index;
    }

    //
    // Decrypts the record's data, reading it from the bundle file unless it is already cached
    //
    
    public final boolean loadRecord(Context ctxt, ResourceEntry rec, String columnName, String typeDir)
    {
        boolean result = true;
        Object ce = null;
        // The cache is keyed by record id, so an entry whose id was loaded before is decrypted
        // from the cached entry's data instead of being read from disk.
        int rNo = rec.getId();
        if (cache.containsKey(rNo))
        {
            ce = cache.get(rNo);
            ResourceEntry re = (ResourceEntry)ce;
            rec.decrypt(ctxt, re.getData(), columnName);
        }
        else
        {
            String basedir = ctxt.getString(R.string.base_data_dir);
            String dataDirName = UBActivity.getDataDirPath(basedir, typeDir);
            // The buffer is sized to the entry's blob size, and readFileChunk fills it from the
            // entry's file position in the bundle file under the type directory.
            byte[] data = new byte[rec.getBlobSize()];
            PdbDatabase.readFileChunk(dataDirName, typeDir, bundlePrefix, rec.getFilePos(), data);
            rec.decrypt(ctxt, data, columnName);
            // The entry itself is cached after decryption, so later loads of the same id reuse
            // whatever its getData returns.
            cache.put(rNo, rec);
        }
        return result;
    }

    // the bundle prefix must contain an underscore
    public final boolean downloadBundle(Context ctxt, ProgressReporter pv, String server, String index, String setIndex)
    {
        boolean result = false;
        PdbDownloader pdbDownloader = new PdbDownloader();
        // Splits at the first underscore: for a prefix such as "img_12" the extension is "img" and
        // the set is "12". A prefix that starts with an underscore or has none is not downloaded,
        // and the method returns false.
        int idx = bundlePrefix.indexOf('_');
        if (idx > 0)
        {
            String set = bundlePrefix.substring(idx + 1, bundlePrefix.length());
            String extension = bundlePrefix.substring(0, idx);
            String baseDir = ctxt.getString(R.string.base_data_dir);
            String typeDir = ctxt.getString(R.string.downloading_image_db);
            result = pdbDownloader.download(pv, baseDir, server, index, bundlePrefix, extension, set, setIndex, typeDir, true);
        }
        else
        {
            String s = bundlePrefix + " incorrect should have _";
        }
        return result;
    }
    
    public final Vector listRecords(Context ctxt, String index)
    {
        Vector resVec = new Vector();
        String packageName = ctxt.getPackageName();
        String edir = UBActivity.getDataDirPath(ctxt.getString(R.string.base_data_dir), index);
        // The index database file is named from the prefix, an underscore and the index, and is
        // opened in the data directory for that index.
        String thisIdx = bundlePrefix + "_" + index;
        PdbDatabase idxDb = new PdbDatabase(thisIdx, edir, index, false, 255, packageName);
        if (idxDb.isValid())
        {
            int records = idxDb.getRecordCount();
            // A failure while building any entry stops the loop, and the entries built before it
            // are still returned.
            for (int i = 0; i < records; i++)
            {
                IndexEntry e = idxDb.getRecord(i);
                try
                {
                    resVec.add(new ResourceEntry(e.getData(), e.getSize(), e.getOffset(), e.getKind(), false, bundlePrefix));
                }
                catch (NullPointerException nullp)
                {
                    Log.e("ub", "getResRecs null pointer: " + nullp.toString());
                    break;
                }
                catch (NoSuchElementException nullp)
                {
                    Log.e("ub", "getResRecs: " + nullp.toString());
                    break;
                }
                catch (Exception nullp)
                {
                    Log.e("ub", "getResRecs: " + nullp.toString());
                    break;
                }
            }
        }
        else
        {
            // An index database that is not valid has its bundle files deleted, and an empty
            // vector is returned.
            PdbDatabase.deleteFile(UBActivity.getDataDirPath(ctxt.getString(R.string.base_data_dir), index), index, bundlePrefix, true);
            resVec = new Vector();
        }
        return resVec;
    }

    public final void deleteBundle(String basedir, String index)
    {
        String edir = UBActivity.getDataDirPath(basedir, index);
        PdbDatabase.deleteFile(edir, index, bundlePrefix, true);
    }

    public final boolean bundleExists(String basedir, String index)
    {
        String edir = UBActivity.getDataDirPath(basedir, index);
        String thisIdx = bundlePrefix + "_" + index;
        // Checks for the file named from the prefix, an underscore and the index in that index's
        // data directory.
        return PdbDatabase.fileExists(edir, thisIdx);
    }

    //
    // private
    //

    private HashMap cache = new HashMap();
    private String bundlePrefix;
}
