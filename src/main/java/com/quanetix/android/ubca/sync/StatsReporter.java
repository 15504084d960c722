/*
 * Sends record-count statistics kept in a private stats.db to a server and clears them once they
 * are reported. reportStats builds a URL from each catCode,recCount row plus a closing
 * 10000,currentVersion pair, fetches it, and deletes every row when the response is null, empty or
 * starts with "OK". Nothing is sent when the database can't be opened or the table is empty.
 */
package com.quanetix.android.ubca.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.HttpUtil;

public final class StatsReporter {
    /**
     * Mode 0 is Context.MODE_PRIVATE. Returns null if the open fails; a failed table creation is
     * only logged, and the database is still returned.
     */
    private static SQLiteDatabase openStatsDatabase(Context context) {
        SQLiteDatabase statsDb = null;
        try {
            statsDb = context.openOrCreateDatabase("stats.db", 0, null);
        } catch (Exception e) {
        }
        if (statsDb == null) {
            return statsDb;
        }
        try {
            statsDb.execSQL("CREATE TABLE IF NOT EXISTS CATEGORY_REC_COUNT_TABLE(catCode INTEGER PRIMARY KEY, recCount INTEGER);");
            return statsDb;
        } catch (Exception e2) {
            Log.i("ub", e2.toString());
            return statsDb;
        }
    }

    public final void reportStats(Context context, String baseUrl, String deviceId, String scope, int currentVersion, boolean isTablet) {
        String srs;
        SQLiteDatabase db = openStatsDatabase(context);
        if (db == null) {
            srs = null;
        } else {
            Cursor c = db.query("CATEGORY_REC_COUNT_TABLE", new String[]{"catCode", "recCount"}, null, null, null, null, null);
            if (c.getCount() <= 0) {
                c.close();
                srs = null;
            } else {
                srs = baseUrl + "cogniq" + "/update/srs?id=" + deviceId
                        + "&pl=" + UBActivity.getAntabTag(isTablet)
                        + "&ver=5.2&pv=" + UBActivity.getVersionName(context)
                        + "&pr=" + scope
                        + "&srs=";
                // Rows (3,12) and (7,40) with currentVersion 52 give a tail of
                // "&srs=|3,12|7,40|10000,52".
                while (c.moveToNext()) {
                    srs = srs + "|" + c.getInt(c.getColumnIndex("catCode"))
                            + "," + c.getInt(c.getColumnIndex("recCount"));
                }
                srs = srs + "|10000," + currentVersion;
                c.close();
            }
        }
        if (srs != null) {
            Log.i("ub", "stats URL = " + srs);
            String response = HttpUtil.readUrl((ProgressReporter) null, srs);
            // Rows are kept only when the response is non-empty and doesn't start with "OK".
            if (response == null || response.compareToIgnoreCase("") == 0 || response.startsWith("OK")) {
                db.delete("CATEGORY_REC_COUNT_TABLE", null, null);
            }
        }
        // Reached with db null when openStatsDatabase failed, so close() is skipped then.
        if (db != null) {
            db.close();
        }
    }
}
