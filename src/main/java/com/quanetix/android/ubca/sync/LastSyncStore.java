/*
 * Keeps the time of the last sync as a millisecond timestamp in LASTSYNC_TABLE of favorites.db,
 * behind one lazily created shared instance. recordLastSync empties the table and inserts the
 * current time. getLastSync reads that time back, or returns 0 when the table is empty.
 */
package com.quanetix.android.ubca.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LastSyncStore
{
    private Context context = null;
    private static LastSyncStore instance = null;
    private LastSyncStore (Context context)
    {
    	this.context = context;
    }

    /**
     * The first caller's context is kept for every later call; contexts passed afterwards are
     * ignored.
     */
    public static LastSyncStore getInstance (Context context)
    {
    	if (LastSyncStore.instance == null)
    	{
    		LastSyncStore.instance = new LastSyncStore(context);
    	}
    	return LastSyncStore.instance;
    }

	/**
	 * Opens a fresh handle and creates the table if needed on every call; each caller closes the
	 * handle it gets.
	 */
	private SQLiteDatabase openSyncDatabase ()
	{
		SQLiteDatabase db = null;
		try
		{
			db = this.context.openOrCreateDatabase("favorites.db", 0, null);
		}
		catch (Exception ex)
   		{
			ex.printStackTrace();
   		}

		if (db != null)
		{
			try
			{
		     db.execSQL("CREATE TABLE IF NOT EXISTS " + "LASTSYNC_TABLE" + "(" +
		              "time "   +  "LONG" + ");");
			}
			catch (Exception e)
			{
				Log.i("ub", e.toString());
			}
		}
		return db;
	}


    public final void recordLastSync ()
    {
    	//Clear first
    	this.clearLastSync(this.openSyncDatabase());
    	SQLiteDatabase db = this.openSyncDatabase();
    	if (db != null)
		{
			ContentValues cv = new ContentValues();
		  	long time = System.currentTimeMillis();
			cv.put("time", time);
			db.insert ("LASTSYNC_TABLE", null, cv);
			db.close();
		}
    }

    private void clearLastSync (SQLiteDatabase db)
    {
      db.delete ("LASTSYNC_TABLE", null, null);
      db.close();
    }

    public final long getLastSync ()
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date date = new Date(0);
      long time = 0;
      SQLiteDatabase db = this.openSyncDatabase();
      if (db != null)
      {
          String [] a = new String [1];
          a [0] = date.toString();
          Cursor cursor = null;
          // Rows come newest first and the loop keeps the last row read, so with several rows the
          // oldest time would be returned. recordLastSync keeps at most one row.
          cursor = db.query ("LASTSYNC_TABLE", new String [] {"time"}, null, null, null, null, "time DESC");
          while (cursor.moveToNext())
          {
            time = cursor.getLong(cursor.getColumnIndex("time"));
          }
          cursor.close();
          db.close();
      }
      return time;
    }
}
