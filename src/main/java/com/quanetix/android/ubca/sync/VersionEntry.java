/*
 * Holds one database file's listing (id, version, type, file name as extra, date and size), built
 * from parsed fields or from a versions cursor row. Versions are compared as exact strings, so
 * "1.10" and "1.1" count as different.
 */
package com.quanetix.android.ubca.sync;

import android.database.Cursor;

public final class VersionEntry {
    private String extra = "";
    private int size = 0;
    private String recordId = null;
    private String date = "";
    private String version = "";
    private String type = "";

    public VersionEntry(String nodeID, String nodeVersion, String nodeType, String fileName, String modified, int fileSize) {
        this.recordId = nodeID;
        this.type = nodeType;
        this.version = nodeVersion;
        this.extra = fileName;
        this.date = modified;
        this.size = fileSize;
    }

    /**
     * Reads columns by name, so column order doesn't matter; an id that can't be read as a string
     * falls back to integer text.
     */
    public VersionEntry(Cursor cur) {
        this.recordId = null;
        try {
            this.recordId = cur.getString(cur.getColumnIndex("id"));
        } catch (Exception e) {
        }
        if (this.recordId == null) {
            this.recordId = new StringBuilder(String.valueOf(cur.getInt(cur.getColumnIndex("id")))).toString();
        }
        this.version = cur.getString(cur.getColumnIndex("version"));
        this.type = cur.getString(cur.getColumnIndex("type"));
        this.extra = cur.getString(cur.getColumnIndex("extra"));
        this.date = cur.getString(cur.getColumnIndex("date"));
        this.size = cur.getInt(cur.getColumnIndex("size"));
    }

    /**
     * For extra "cat5" this returns "cat5.db".
     */
    public final String getDbFileName() {
        return this.extra + ".db";
    }

    /**
     * Exact, case-sensitive string match on version only; the id and type are not compared.
     */
    public final boolean isSameVersion(VersionEntry ve) {
        return this.version.compareTo(ve.version) == 0;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getID() {
        return this.recordId;
    }

    public final int getSize() {
        return this.size;
    }

    public final String getType() {
        return this.type;
    }
}
