/*
 * Queues keep commands in a one-column SQLite table and later sends every queued row in one GET
 * request. insertKeep stores the entry text of a SyncMessage. sendKeepRecords reads all rows
 * through buildKeepUrl, which joins them with '|' into the keep parameter. After sending, the rows
 * are deleted or kept depending on the reply.
 */
package com.quanetix.android.ubca.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubca.utility.HttpUtil;

public final class KeepDatabase
{
    /**
     * Opens keep.db and creates KEEP_TABLE if needed; returns null when the database cannot be
     * opened, with the exception swallowed.
     */
    private static SQLiteDatabase openDatabase (Context context)
    {
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("keep.db", 0, null);
		}
		catch (Exception e){}

		if (db != null)
		{
			try {db.execSQL("CREATE TABLE IF NOT EXISTS " + "KEEP_TABLE" + "(command TEXT NOT NULL);");}
			catch (Exception e1){Log.i ("ub", e1.toString());}
		}

		return db;
    }

    public final void insertKeep(Context context, Object msg) {

		// msg must be a SyncMessage or this throws ClassCastException; its entry text already has
		// URL-sensitive characters replaced.
		SyncMessage sm = (SyncMessage) msg;

		ContentValues cv = new ContentValues();
		cv.put ("command", sm.getEntry());

		//Save keep request to the database
		SQLiteDatabase db = openDatabase(context);
		db.insert ("KEEP_TABLE", null, cv);
		db.close();
    }
    
    /**
     * Returns null when db is null, the table is empty or the query fails. E.g. rows a and b give
     * ...keep?p=<partnerId>&count=2&id=<deviceID>&keep=a|b| with a trailing separator.
     */
    private static String buildKeepUrl(SQLiteDatabase db, String baseURL, String partnerId, String deviceID) {
		
    	String url = null;
    	
    	if (db == null) return url;
    	
    	try
		{
			Cursor cursor = db.query ("KEEP_TABLE", new String [] {"command"}, null, null, null, null, null);
			if (cursor.getCount()<=0)
			{
				cursor.close();
				return null;
			}

			// URL WITH QUERY PARAMETERS
			url = baseURL + "cogniq";
			url += "/update/keep?p=";
			url += partnerId;
			url += "&count="; 			     
			url += cursor.getCount();
			url += "&id=";
			url += deviceID;
			url += "&keep=";
			cursor.moveToFirst();
			for (int i=0; i<cursor.getCount(); ++i)
			{
				url += cursor.getString(0);
		    	url += "|";
		    	cursor.moveToNext();
		    }
		    cursor.close();

		}catch(Exception ex){Log.i("ub", ex.toString());}
    	
    	return url;
    }

    public final void sendKeepRecords (ContextWrapper context, String baseURL, String deviceID, String partnerId) {

    	SQLiteDatabase db = openDatabase(context);

    	String url = buildKeepUrl(db, baseURL, partnerId, deviceID);

    	//Send request and delete rows only if the response is empty, missing or starts with "OK";
    	//other responses keep the rows for resending
    	if (url != null) {

    		Log.i("ub", "keep URL = " + url);

    		String result = HttpUtil.readUrl(null, url);

    		if (result==null || result.compareToIgnoreCase("") == 0 || result.startsWith("OK")) {
    			db.delete("KEEP_TABLE", null, null);
    		}

    	}

    	db.close();
    }
}
