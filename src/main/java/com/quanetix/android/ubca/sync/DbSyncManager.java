/*
 * Brings local SQLite database files in line with a server listing. sync first calls loadWebInfo,
 * which fetches the listing at the buildSyncUrl address and fills entries keyed by file name. It
 * then walks the records in versions.db: stale, delisted or file-less ones are deleted along with
 * their .db files, and current ones are dropped from entries. downloadDatabases then fetches
 * whatever is left in entries and records each one in versions.db once its file is written.
 * findCategoryVersion looks up one category's record by opening versions.db read-only.
 */
package com.quanetix.android.ubca.sync;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

public final class DbSyncManager {
    private String baseUrl = "";
    private String rootPath = "";
    /**
     * Listing entries keyed by file name (extra); a later line with the same name replaces an
     * earlier one. By the time downloadDatabases runs, it holds only the files that still need
     * downloading.
     */
    private Hashtable entries = new Hashtable();
    private String profileKey = "";
    private String secret = "";

    public DbSyncManager(String bUrl, String rPath, String pKey, String secret) {
        this.baseUrl = bUrl;
        this.rootPath = rPath;
        this.profileKey = pKey;
        this.secret = secret;
    }

    /**
     * Expects "OK" (any case) on the first line and returns false for a null or empty response or
     * any other status. Returns true once the body is parsed, even if it yields no entries. A
     * cancel returns false and leaves entries partly filled.
     */
    private boolean loadWebInfo(ProgressReporter progressReporter) {
        String response = null;
        String status = null;
        boolean retval = false;
        StringTokenizer msg = null;
        String strUrl = buildSyncUrl(this.baseUrl, this.profileKey);
        Log.i("sync", "db url: " + strUrl);
        response = HttpUtil.readUrl((ProgressReporter) null, strUrl);
        if (response != null) {
            response = response.trim();
            msg = new StringTokenizer(response, "\n");
            status = msg.hasMoreTokens() ? msg.nextToken() : null;
        }
        if (status == null || status.compareToIgnoreCase("OK") != 0) {
            String strlog = "getting sqlitedb web data: ";
            if (response == null) {
                strlog = new StringBuilder(String.valueOf(strlog)).append("null").toString();
            } else {
                strlog = new StringBuilder(String.valueOf(strlog)).append(response.substring(0, Math.min(30, response.length())))
                        .toString();
            }
            Log.i("sync", strlog);
        } else {
            // the line after the status line is not an entry
            if (msg.hasMoreTokens()) {
                msg.nextToken();
            }
            while (msg.hasMoreTokens()) {
                if (progressReporter != null && progressReporter.isCancelRequested()) {
                    return false;
                }
                try {
                    response = msg.nextToken();
                    // Lines shorter than 3 characters are skipped as blank.
                    if (response.length() >= 3) {
                        // Each line needs six pipe-separated fields,
                        // id|version|type|extra|date|size. A missing field throws
                        // NoSuchElementException, which is logged, and the line is skipped.
                        // StringTokenizer drops empty fields, so "a||b" counts as two fields.
                        StringTokenizer entry = new StringTokenizer(response, "|");
                        String id = entry.nextToken();
                        String version = entry.nextToken();
                        String type = entry.nextToken();
                        String extra = entry.nextToken();
                        String date = entry.nextToken();
                        int size = Integer.valueOf(entry.nextToken()).intValue();
                        // The file name becomes part of a local path, so names containing
                        // separators or NUL are rejected.
                        if (!isPlainFileName(extra)) {
                            Log.e("sync", "SQliteDB: getInfoFromWeb: invalid file name: " + extra);
                            continue;
                        }
                        this.entries.put(extra, new VersionEntry(id, version, type, extra, date, size));
                    }
                } catch (NoSuchElementException ex) {
                    Log.e("sync", "SQliteDB: getInfoFromWeb: " + ex);
                }
            }
            retval = true;
        }
        return retval;
    }

    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Matches type 'cat' and an extra equal to catCode as text. Returns null if the file is
     * missing, won't open, or the query doesn't match exactly one row.
     */
    public static VersionEntry findCategoryVersion(int catCode, String dbRootPath, String pin) {
        SQLiteDatabase db = null;
        VersionEntry entry = null;
        String path = UBActivity.getDataDirPath(dbRootPath, pin);
        File f = new File(new StringBuilder(String.valueOf(path)).append(File.separatorChar).append("versions.db").toString());
        if (f.exists()) {
            try {
                try {
                    // Flag 1 is SQLiteDatabase.OPEN_READONLY; an open failure leaves db null and
                    // the lookup is skipped.
                    db = SQLiteDatabase.openDatabase(f.getPath(), null, 1);
                } catch (SQLiteException e) {
                }
                if (db != null) {
                    Cursor c = db.rawQuery("SELECT * FROM versions where type='cat' and extra=?", new String[]{"" + catCode});
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        entry = new VersionEntry(c);
                    }
                    c.close();
                    db.close();
                }
            } catch (SQLException ex) {
                Log.i("ub", ex.getMessage());
            }
        }
        return entry;
    }

    /**
     * Stops with false at the first failed download or on cancel. Files downloaded before that
     * keep their versions.db rows, so a later sync won't fetch them again.
     */
    private boolean downloadDatabases(ProgressReporter progressReporter) {
        String dbPath = UBActivity.getDataDirPath(this.rootPath, this.secret);
        VersionDb vdb = new VersionDb(dbPath, "versions.db");
        Set keys = this.entries.keySet();
        int numDbs = keys.size();
        Iterator it = keys.iterator();
        int count = 0;
        if (progressReporter != null) {
            progressReporter.incrementStep();
            progressReporter.setProgress(0, 100);
        }
        String strUrl = new StringBuilder(String.valueOf(this.baseUrl)).append("syncdb/profile?key=").append(this.profileKey)
                .toString();
        while (it.hasNext()) {
            if (progressReporter == null || !progressReporter.isCancelRequested()) {
                count++;
                String activity = new StringBuilder("Updating database ").append(count).append(" of ").append(numDbs).toString();
                String extra = (String) it.next();
                VersionEntry entry = (VersionEntry) this.entries.get(extra);
                String dbUrl = new StringBuilder(String.valueOf(strUrl)).append("&type=").append(entry.getType()).append("&id=")
                        .append(entry.getID()).append("&ver=").append(entry.getVersion()).toString();
                Log.i("sync", "db url " + count + ": " + dbUrl);
                String url = dbUrl.replaceAll(" ", "%20");
                FileOutputStream fOut = null;
                try {
                    try {
                        // The path gets a leading separator. If opening fails, the directories and
                        // file are created and the open is retried once.
                        fOut = new FileOutputStream(File.separatorChar + dbPath + extra + ".db");
                    } catch (IOException e) {
                        new File(File.separatorChar + dbPath).mkdirs();
                        new File(File.separatorChar + dbPath + extra + ".db").createNewFile();
                        fOut = new FileOutputStream(File.separatorChar + dbPath + extra + ".db");
                    }
                    if (HttpUtil.readBinaryUrlToFile(fOut, url, progressReporter, activity, true, false)) {
                        fOut.flush();
                        fOut.close();
                    } else {
                        fOut.flush();
                        fOut.close();
                        Log.i("sync", "loading sqlitedbs, probably reading url: " + url);
                        return false;
                    }
                } catch (Exception ex) {
                    Log.i("sync", "loading sqlitedbs: " + ex);
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (Exception e2) {
                        }
                    }
                    return false;
                }
                // The version is recorded only after the file has been fully written and closed,
                // so a failed download is fetched again next time.
                vdb.insertVersion(entry);
                if (progressReporter != null) {
                    progressReporter.setProgress(count, numDbs);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * With base "B" and key "K", this gives "Bsyncdb/profile?key=K&type=nall".
     */
    public static String buildSyncUrl(String baseUrl, String profileKey) {
        return new StringBuffer(baseUrl).append("syncdb").append("/profile?key=").append(profileKey).append("&type=nall")
                .toString();
    }

    /**
     * Returns true only when the listing loads, no cancel occurs during the local check, and every
     * remaining download succeeds.
     */
    public final boolean sync(ProgressReporter progressReporter) {
        boolean synced = false;
        if (progressReporter == null || !progressReporter.isCancelRequested()) {
            if (loadWebInfo(progressReporter)) {
                String dbPath = UBActivity.getDataDirPath(this.rootPath, this.secret);
                VersionDb vdb = new VersionDb(dbPath, "versions.db");
                ArrayList versions = vdb.getVersions();
                boolean check = true;
                for (int i = 0; i < versions.size(); i++) {
                    if (progressReporter == null || !progressReporter.isCancelRequested()) {
                        VersionEntry versionEntry = (VersionEntry) versions.get(i);
                        String extra = versionEntry.getExtra();
                        VersionEntry newEntry = (VersionEntry) this.entries.get(extra);
                        File dbFile = new File(new StringBuilder(String.valueOf(dbPath)).append(File.separatorChar).append(extra).append(
                                ".db").toString());
                        if (newEntry != null) {
                            // Versions are compared as exact strings. A file deleted locally is
                            // also treated as stale and fetched again.
                            if (!versionEntry.isSameVersion(newEntry) || !dbFile.exists()) {
                                vdb.deleteVersion(versionEntry);
                                if (dbFile.exists()) {
                                    dbFile.delete();
                                }
                            } else {
                                // An up-to-date file is removed from entries so downloadDatabases
                                // skips it.
                                this.entries.remove(versionEntry.getExtra());
                            }
                        } else {
                            // A file no longer in the listing loses both its record and its .db
                            // file.
                            vdb.deleteVersion(versionEntry);
                            if (dbFile.exists()) {
                                dbFile.delete();
                            }
                        }
                    } else {
                        check = false;
                        break;
                    }
                }
                if (check && downloadDatabases(progressReporter)) {
                    synced = true;
                }
                return synced;
            }
        }
        return false;
    }
}
