/*
 * Stores VersionEntry rows in a versions table of a SQLite file at dbPath + fname. The constructor
 * loads every row once into the list that getVersions returns. insertVersion and deleteVersion
 * open, write and close the file on each call and don't update that list. Each open creates the
 * file and table if they are absent.
 */
package com.quanetix.android.ubca.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public final class VersionDb {
    private String filename = "";
    private ArrayList versions = null;

    public VersionDb(String dbPath, String fname) {
        // The two parts are joined directly, so dbPath must end with a separator for the file to
        // land inside that directory.
        this.filename = dbPath + fname;
        this.versions = new ArrayList();
        loadVersions();
    }

    /**
     * Reads the id as a string and falls back to integer text. Any other failure is logged and
     * returns null, which loadVersions still adds to the list.
     */
    private static VersionEntry readEntry(Cursor cur) {
        VersionEntry entry = null;
        try {
            String id = null;
            try {
                id = cur.getString(0);
            } catch (Exception e) {
            }
            if (id == null) {
                id = "" + cur.getInt(0);
            }
            entry = new VersionEntry(id, cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getInt(5));
        } catch (Exception ex) {
            Log.e("ub", "getDBCursorEntry: " + ex);
        }
        return entry;
    }

    private void loadVersions() {
        SQLiteDatabase versionDb = openDatabase();
        if (versionDb != null) {
            Cursor cur = null;
            try {
                cur = versionDb.query("versions", new String[]{"id", "version", "type", "extra", "date", "size"}, null, null, null, null, null);
            } catch (Exception e) {
                cur = null;
                Log.e("ub", "getDBCursor error: " + e.toString());
            }
            if (cur != null) {
                while (cur.moveToNext()) {
                    this.versions.add(readEntry(cur));
                }
                cur.close();
            }
            versionDb.close();
        }
    }

    private SQLiteDatabase openDatabase() {
        File dbFile = new File(this.filename);
        SQLiteDatabase db = null;
        try {
            // 268435456 is SQLiteDatabase.CREATE_IF_NECESSARY, which opens read-write. The table's
            // key is the pair (id, type).
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, 268435456);
            db.execSQL("CREATE TABLE IF NOT EXISTS versions (  id String(100) , version String(100), type varchar(100), extra varchar(255), date timestamp, size int, PRIMARY KEY (id, type));");
        } catch (Exception ex) {
            Log.e("ub", "init: " + ex.toString());
        }
        return db;
    }

    /**
     * openDatabase returns null on failure, and this method then returns without inserting.
     */
    public final void insertVersion(VersionEntry entry) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", entry.getID());
        values.put("version", entry.getVersion());
        values.put("type", entry.getType());
        values.put("extra", entry.getExtra());
        values.put("date", entry.getDate());
        values.put("size", new Integer(entry.getSize()));
        // If the (id, type) pair already exists, insert returns -1 without throwing and the old
        // row stays.
        db.insert("versions", null, values);
        db.close();
    }

    public final void deleteVersion(VersionEntry entry) {
        SQLiteDatabase versionDb = openDatabase();
        if (versionDb != null) {
            try {
                // Deletes by (id, type), the table's primary key, so at most one row goes.
                versionDb.delete("versions", "id=? and type=?", new String[]{entry.getID(), entry.getType()});
            } catch (SQLiteException ex) {
                Log.e("ub", "problem: " + ex);
            }
            versionDb.close();
        }
    }

    public final ArrayList getVersions() {
        return this.versions;
    }
}
