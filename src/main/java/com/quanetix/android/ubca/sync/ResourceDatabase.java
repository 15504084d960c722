package com.quanetix.android.ubca.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.resources.BundleLoader;
import com.quanetix.android.ubca.resources.ResourceColumn;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps a per-product SQLite table of deck resources, keyed by resource id, in sync with the
 * server's resource list.
 */
public final class ResourceDatabase {
	private ContextWrapper context;
	private File databaseFile = null;
	private HashMap resourceMap = new HashMap();
	
	private String baseUrl;
	private String profileId;
	private String dataDir;
	private String product;
	private String platform;
	private boolean tablet;

	/**
	 * Create a new ResourceDatabase instance, which manages application deck resources.
	 * @param context used to construct filesystem paths and access URL query parameters.
	 * @param dataDir name of data directory within application.
	 * @param baseUrl HTTP protocol + server name, used to construct profile URL.
	 * @param profileId the activation ID used to access sync server URLs.
	 * @param product the profile "product" relating deck content to account privileges.
	 * @param platform the profile "platform" relating deck functionality to platform.
	 * @param tablet passed to the server as the platform tag.
	 */
	public ResourceDatabase(ContextWrapper context, String dataDir, String baseUrl, String profileId, String product, String platform, boolean tablet) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.profileId = profileId;
		this.dataDir = dataDir;
		this.product = product;
		this.platform = platform;
		this.tablet = tablet;
		String str = UBActivity.getDataDirPath(dataDir, product);
		File dir = new File(str);
		boolean ok = true;
		// If the directory cannot be created, databaseFile stays null and later database opens
		// will throw NullPointerException.
		if (!dir.exists()) ok = dir.mkdirs();
		if (ok) {
			databaseFile = new File(str + "res.db");
			// The schema is created only when the file is missing, so column changes do not reach
			// existing databases.
			if (!databaseFile.exists()) {
				// create new database
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
				String s = "CREATE TABLE IF NOT EXISTS  resources (" 
					+ ResourceColumn.id.name() + " INTEGER, " 
					+ ResourceColumn.type.name() + " STRING, " 
					+ ResourceColumn.version.name() + " INTEGER, " 
					+ ResourceColumn.extra.name() + " STRING, " 
					+ ResourceColumn.blob.name() + " BLOB, "
					+ ResourceColumn.dbname.name() + " STRING, "
					+ ResourceColumn.filepos.name() + " INTEGER, "
					+ ResourceColumn.blobsize.name() + " INTEGER)";
				db.execSQL(s);
				db.close();
			}
		}
	}
	
	/** construct an appropriate URL for retrieving a component content blob or list. */
	private String buildResourceUrl(String rid) {
		String su = UBActivity.getUserName();
		String s = UBActivity.getDeviceId2(context);
		try { s = URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) {}
		StringBuffer buffer = new StringBuffer(baseUrl);
		buffer.append("cogniq");
		buffer.append("/update/resource?x=SD6&id=");
		buffer.append(profileId);
		buffer.append("&p="+platform);
		buffer.append("&pl="+UBActivity.getAntabTag(tablet));
		buffer.append("&ver=6.4");
		buffer.append("&pv="+UBActivity.getVersionName(context));
		if (rid != null && rid.length() > 0) buffer.append("&rid="+rid);
		// The su value and device id are joined with an already-escaped "%7C". A null or empty rid
		// requests the resource list instead of one blob.
		buffer.append("&su="+su).append("%7C"+s);
		return buffer.toString();
	}
	
	/**
	 * Returns null when the query throws, and every caller dereferences the cursor without a null
	 * check.
	 */
	private static Cursor queryResources(SQLiteDatabase db, String[] select, String where, String[] whereArgs) {
		Cursor cursor = null;
		try {
			cursor = db.query("resources", select, where, whereArgs, null, null, null);
		} catch (NullPointerException e) {
			Log.e("ub", "DB query "+e.toString());
		} catch (SQLiteException e) {
			// ignore, this means query failed (table does not exist)
		}
		return cursor;
	}

	private void storeResource(SQLiteDatabase db, int rid, ResourceEntry record, byte[] resourceData, int resourceDataLength) {
		boolean exists = false;
		
		// The blob is trimmed to exactly resourceDataLength bytes so the fixed 64,000-byte
		// download buffer is not stored whole. A null resourceData stores a NULL blob.
		byte[] exactBuffer = null;
		if (resourceData != null) {
			exactBuffer = new byte[resourceDataLength];
			System.arraycopy(resourceData, 0, exactBuffer, 0, resourceDataLength);
		}
		
		ContentValues cv = new ContentValues();
		cv.put(ResourceColumn.id.name(), rid);
		cv.put(ResourceColumn.type.name(), record.getType());
		// A non-numeric version throws NumberFormatException. writeResources catches it and skips
		// that record.
		cv.put(ResourceColumn.version.name(), Integer.parseInt(record.getVersion()));
		cv.put(ResourceColumn.extra.name(), record.getExtra());
		cv.put(ResourceColumn.blob.name(), exactBuffer);
		cv.put(ResourceColumn.dbname.name(), record.getDbName());
		cv.put(ResourceColumn.filepos.name(), record.getFilePos());
		cv.put(ResourceColumn.blobsize.name(), record.getBlobSize());
		
		// This is an upsert by id: an existing row is updated, otherwise a new one is inserted.
		String whereClause = ResourceColumn.id.name() + "=" + rid;
		Cursor cursor = queryResources(db, new String[] {"*"}, whereClause, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			db.update("resources", cv, whereClause, null);
			exists = true;
		}
		cursor.close();
		if (!exists) db.insert("resources", null, cv);
	}
	
	/** update resources for current (initialized) profile to new blobs and/or configuration. */
	private boolean writeResources(Context context, ProgressReporter progress, HashMap updateMap) {
		

		if (progress != null) {
			progress.setProgress(0, 100);
			progress.setText(context.getString(R.string.updating_components));
		}

		int size = updateMap.size(), count = 0;
		
		String updatingComponent = context.getString(R.string.updating_component);
		String writingComponent  = context.getString(R.string.writing_component);
		
		SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		Iterator rids = updateMap.keySet().iterator();
		while (rids.hasNext()) {
			// Cancelling returns false without closing db.
			if (progress != null && progress.isCancelRequested()) return false;
			Integer rid = (Integer)rids.next();
			ResourceEntry record = (ResourceEntry)updateMap.get(rid);
			
			// Each download is capped at 64,000 bytes and gets at most two attempts, stopping
			// early on a non-zero length.
			byte[] buf = new byte[64 * 1000];
			int len = 0;
			int retry = 0;
			boolean ok = false;
			String url = buildResourceUrl(rid.toString());
			while (retry < 2 && len == 0) {
				len = HttpUtil.readBinaryUrl(url, buf, 0, progress);
				retry++;
			}
			ok = (len != 0);
			if (ok) {
				// For an EXR bundle, the downloaded list is only a marker. Its records come from
				// the bundle zip named in extra and are stored without blobs.
				if (record.getType().equals("EXR")) {
					// bundles are downloaded and their individual records are stored
					ok = false;
					String zipUrl = record.getExtra();
					BundleLoader bundle = new BundleLoader(zipUrl);
					ok = bundle.downloadBundle(this.context, progress, baseUrl, profileId, product);
					if (ok) {
						
						// At this point the zip file should have been downloaded to working file, process
						// records as usual.
						Vector records = bundle.listRecords(this.context, product);
						int current = 1;
						int numRecords = records.size();
						boolean cancelled = false;
						Iterator iter = records.iterator();
						while (iter.hasNext()) {
							ResourceEntry re = (ResourceEntry)iter.next();
							if (progress != null) {
								progress.setText(writingComponent +" " + (current++) + " of " + numRecords);
							}
							storeResource(db, re.getId(), re, null, 0);
							if (progress != null && progress.isCancelRequested()) {
								cancelled = true;
								break;
							}
						}
						// After a cancel, the records stored from this bundle and the row whose id
						// equals the bundle id are deleted, and the bundle's own row is not written below.
						if (cancelled) {
							db.execSQL("DELETE FROM resources WHERE " + ResourceColumn.dbname.name() + "=?", new Object[] {zipUrl});
							String str = "DELETE FROM resources WHERE " + ResourceColumn.id.name() + "=" + record.getId();
							db.execSQL(str);
							ok = false;
						}
					}
				} else {
					ok = true;
				}
			}
			if (ok) {
				try {
					storeResource(db, rid.intValue(), record, buf, len);
				} catch (NumberFormatException nfe) {
					// if the profile record is bad, just skip it
				} finally {
					if (progress != null) {
						// The percentage is computed before incrementing, for example with size 4
						// the steps are 0, 25, 50 and 75. Failed items advance it too.
						progress.setProgress(count * 100 / size, 100);
						count++;
						progress.setText(updatingComponent +" " + count + " of " + size);
					} 
				}
			} else if (progress != null) {
				progress.setProgress(count * 100 / size, 100);
				count++;
				progress.setText(updatingComponent +" " + count + " of " + size);
			}
		}
		db.close();
		return true;
	}
		
	/** Fetch the resource list from the web.
	 * @param progress passed on to the HTTP request.
	 * @param result the result map that is updated.
	 */
	private boolean fetchResourceList(ProgressReporter progress, HashMap result) {
		boolean ok = false;
		String url = buildResourceUrl(null).replace("|", "%7C");
		Log.i("sync","res url: "+url);
		String response = HttpUtil.readUrl(progress, url).trim();
		StringTokenizer tokenizer = new StringTokenizer(response,"\n");
		String rid, type, version, extra, kind;
		// The first line must be "OK" in any case; otherwise false is returned and nothing is
		// pruned or written.
		if (tokenizer.hasMoreTokens() && tokenizer.nextToken().compareToIgnoreCase("OK") == 0) {
			// The second line, a header, is skipped.
			if (tokenizer.hasMoreTokens()) tokenizer.nextToken();
			while (tokenizer.hasMoreTokens()) {
				try {
					kind = tokenizer.nextToken();
					// Lines shorter than 3 characters are ignored. Lines with fewer than four
					// fields, or a non-numeric rid, are logged and skipped.
					if (kind.length() < 3) continue;
					StringTokenizer tok2 = new StringTokenizer(kind,"|");
					rid = tok2.nextToken();
					type = tok2.nextToken();
					version = tok2.nextToken();
					extra = tok2.nextToken();
					try {
						int item = Integer.parseInt(rid);
						ResourceEntry entry = new ResourceEntry(rid, type, version, extra, null, 0, 0);
						result.put(item, entry);	
					} catch (NumberFormatException e) {
						Log.e("ubsync", "ResourceDB.getRIDsFromWeb, rid: "+rid+", nfe: "+e);
					}
				} catch (NoSuchElementException e) {
					Log.e("sync","getRIDsFromWeb: "+e);
				}
			}
			ok = true;
		}
		return ok;
	}
	
	/** Prune the resource list so that any components in the database whose section does not
	 * match what was downloaded is removed.
	 * @param updateMap the set of components to update.
	 * @return always true; database errors are only logged.
	 */
	private boolean pruneResources(HashMap updateMap) {
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			// Only rows with a null dbname are compared here, meaning top-level resources rather
			// than records stored from a bundle.
			Cursor cursor = queryResources(db, new String[] {"*"}, ResourceColumn.dbname.name() + " is null", null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			Vector itemsToDelete = new Vector();
			Vector itemsToCheck = new Vector();
			
			for (int i = 0; i < count; i++) {
				String pid = profileId;
				
				int rid = cursor.getInt(cursor.getColumnIndex(ResourceColumn.id.name()));
				String type = cursor.getString(cursor.getColumnIndex(ResourceColumn.type.name()));
				int version = cursor.getInt(cursor.getColumnIndex(ResourceColumn.version.name()));
				String extra = cursor.getString(cursor.getColumnIndex(ResourceColumn.extra.name()));
				String dbname = cursor.getString(cursor.getColumnIndex(ResourceColumn.dbname.name()));
				int filepos = cursor.getInt(cursor.getColumnIndex(ResourceColumn.filepos.name()));
				int blobsize = cursor.getInt(cursor.getColumnIndex(ResourceColumn.blobsize.name()));
				ResourceEntry storedRecord = new ResourceEntry(""+rid, type, ""+version, extra, dbname, filepos, blobsize);
				int recordId = storedRecord.getId();
				ResourceEntry newRecord = (ResourceEntry)updateMap.get(recordId);
				if (newRecord == null) {
					itemsToDelete.add(storedRecord);
					// if a bundle was deleted its folder is removed as well
					if (storedRecord.getType().equals("EXR")) {
						new BundleLoader(storedRecord.getExtra()).deleteBundle(dataDir, product);
					}
				} else {
					// a bundle is kept for checking only if it exists and its version is unchanged
					if (storedRecord.getType().equals("EXR")) {
						BundleLoader bundle = new BundleLoader(storedRecord.getExtra());
						if (!bundle.bundleExists(dataDir, product) || storedRecord.getVersion().equals(newRecord.getVersion()) == false) {
							itemsToDelete.add(storedRecord);
							bundle.deleteBundle(dataDir, product);
						} else {
							itemsToCheck.add(storedRecord);
						}
					} else {
						// Non-bundle resources with an unchanged version are dropped from
						// updateMap so they are not downloaded again.
						if (storedRecord.getVersion().equals(newRecord.getVersion())) {
							updateMap.remove(recordId);
						}
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			Iterator iter = itemsToCheck.iterator();
			while (iter.hasNext()) {
				ResourceEntry entry = (ResourceEntry)iter.next();
				// unchanged bundles need no update only if their records are still in the db
				String clause = ResourceColumn.dbname.name() + "=?";
				// A bundle's records are stored with dbname equal to the bundle's extra. If any
				// exist, the unchanged bundle is skipped.
				cursor = queryResources(db, new String[] {"*"}, clause, new String[] {entry.getExtra()});
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					updateMap.remove(entry.getId());
				} else {
					itemsToDelete.add(entry);
					new BundleLoader(entry.getExtra()).deleteBundle(dataDir, product);
				}
				cursor.close();
			}
			// delete any records marked
			iter = itemsToDelete.iterator();
			while (iter.hasNext()) {
				ResourceEntry entry = (ResourceEntry)iter.next();
				if (entry.getType().equals("EXR")) {
					String whereClause = ResourceColumn.dbname.name() + "=?";
					String str = "DELETE FROM resources WHERE " + whereClause;
					// Deleting a bundle also deletes every record stored from it, matched by
					// dbname.
					db.execSQL(str, new Object[] {entry.getExtra()});
				}
				String str = "DELETE FROM resources WHERE " + ResourceColumn.id.name() + "=" + entry.getId();
				db.execSQL(str);
			}			
			db.close();
		} catch (SQLiteException e) {
			Log.i("ub", "DB query "+e.toString());
		}
		// Whatever remains in updateMap at this point is exactly what writeResources will
		// download.
		Collection values = updateMap.values();
		Log.i("sync", "Resources to update: " + values.size());
		Iterator iter = values.iterator();
		while (iter.hasNext()) Log.i("sync"," "+iter.next().toString());

		return true;
	}
		
	/**
	 * Synchronize this deck resource database.
	 * First fetch the current list of resources with versions and compare them with the database
	 * so that any obsolete records are purged. Then download and write the remaining resources.
	 * @param progress if not null used to report progress and messages to user.
	 * @return true if successful and false if either connection problem or other error occurred during update.
	 */
	public final boolean updateResources(ProgressReporter progress) {
		boolean ok = false;
		HashMap resources = new HashMap();
		context.getString(R.string.app_name);

		// Download complete resource list from web.
		ok = fetchResourceList(progress, resources);
		if (ok) {
			// If there was no problem with the download, check against DB for changes
			ok = pruneResources(resources);
			if (ok) {
				// write the new resources to DB
				ok = writeResources(context, progress, resources);
			}
		}
		return ok;
	}
}
