/*
 * Presents one level of a hierarchical catalog stored in the catind table of an SQLite database: a
 * section's rows are those whose parent_id equals its parentId, and sort_index gives their 1-based
 * order. loadRoots builds one section per top-level row, and descend creates a child section for a
 * chosen entry. getEntry, getSize and findPosition then page through a section's rows by 0-based
 * position. collectMatches runs an incremental text search over the whole table, keeping the last
 * query and its results so that a longer query can be narrowed in memory. Each database read opens
 * its own read-only connection and closes it in a finally block, so no connection is held between
 * calls.
 */
package com.quanetix.android.ubca.catalog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.util.SearchKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * One level of a catalog index, read from the catind table of an SQLite database.
 */
public final class CatalogSection implements EntryIndex {
    /**
     * Comes from the order_alpha column for sections built from a row and is returned by isLeaf;
     * the public constructor leaves it true.
     */
    private boolean orderAlpha = true;
    /**
     * Rows whose parent_id equals this value are this section's entries; -1 selects the top-level
     * rows.
     */
    private int parentId = -1;
    /**
     * Row count read by getSize, or -1 until a count query has succeeded.
     */
    private int cachedSize = -1;
    /**
     * Maps a 0-based sort position to its WordEntry; it holds only the window of up to 20 rows
     * loaded by the last cache miss in getEntry.
     */
    private HashMap entryCache = new HashMap();
    /**
     * Search text of the last collectMatches call whose results are kept for narrowing; empty
     * means there is nothing to narrow.
     */
    private String lastQuery = "";
    /**
     * Entries found for lastQuery, filtered in place as the query grows.
     */
    private ArrayList matches = new ArrayList();
    private CatalogSection parent;
    private String dbPath;
    private int level;
    private String image = null;

    /**
     * Leaves parentId at -1 and orderAlpha true, so this section lists the top-level catind rows.
     */
    public CatalogSection(String dbPath, int level) {
        this.dbPath = dbPath;
        this.level = level;
        parent = null;
    }

    /**
     * Used for roots built by loadRoots and for children built by descend; lastName becomes
     * orderAlpha and letter becomes the label.
     */
    private CatalogSection(String dbPath, int parentId, int level, String name, boolean lastName, String letter, CatalogSection parent) {
        orderAlpha = lastName;
        this.dbPath = dbPath;
        this.parentId = parentId;
        this.level = level;
        this.parent = parent;
        this.image = letter;
    }

    /**
     * Appends one section per top-level row to entries and a matching HeadWord to names, so both
     * vectors grow in step. Returns how many were added, or 0 when the database cannot be opened;
     * an SQLite error is logged and the count reached so far is returned.
     */
    public static int loadRoots(String dbPath, int level, Vector names, Vector entries) {
        SQLiteDatabase db = null;
        int validCount = 0;
        int rootId;

        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null) {
                return 0;
            }
            Cursor resultSet = db.rawQuery("SELECT rowid, * from catind where parent_id=-1", new String[0]);

            while (resultSet.moveToNext()) {
                // The row's own rowid becomes the new section's parentId, so that section lists
                // the rows beneath this one.
                rootId = resultSet.getInt(resultSet.getColumnIndex("rowid"));
                String name = resultSet.getString(resultSet.getColumnIndex("text"));
                int code = resultSet.getInt(resultSet.getColumnIndex("code"));
                boolean orderAlpha = resultSet.getInt(resultSet.getColumnIndex("order_alpha")) == 1;
                String label = null;
                // The image column is optional; when the table lacks it, getColumnIndexOrThrow
                // throws and the label stays null.
                try {
                    label = resultSet.getString(resultSet.getColumnIndexOrThrow("image"));
                } catch (IllegalArgumentException e) {
                }
                entries.add(new CatalogSection(dbPath, rootId, level, name, orderAlpha, label, null));
                ++validCount;
                // A positive code is passed to HeadWord; a zero or negative code uses the
                // name-only constructor.
                names.add(code > 0 ? new HeadWord(name, code) : new HeadWord(name));
            }
            resultSet.close();
        } catch (SQLiteException e) {
            Log.i("ub", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return validCount;
    }

    /**
     * Appends the query's rows to matches and uniqueTree, skipping entries already in uniqueTree,
     * and returns the running count that starts from count. Reading stops once count reaches
     * maxResults.
     */
    private int queryEntries(TreeSet uniqueTree, SQLiteDatabase db, String query, String[] args, int count, int maxResults) {
        Cursor resultSet = db.rawQuery(query, args);
        while (resultSet.moveToNext() && count < maxResults) {
            int rowId = resultSet.getInt(resultSet.getColumnIndex("rowid"));
            int code = resultSet.getInt(resultSet.getColumnIndex("code"));
            int itemId = resultSet.getInt(resultSet.getColumnIndex("page"));
            int sortIndex = resultSet.getInt(resultSet.getColumnIndex("sort_index")) - 1;
            boolean orderAlpha = resultSet.getInt(resultSet.getColumnIndex("order_alpha")) == 1;
            String name = resultSet.getString(resultSet.getColumnIndex("text"));
            String label = "";
            try {
                label = resultSet.getString(resultSet.getColumnIndexOrThrow("image"));
            } catch (IllegalArgumentException e) {
            }

            // Coded rows take code as the id and page as the second value. Uncoded rows take their
            // rowid and 0-based sort position and are flagged by code == 0. Example: code 0, rowid
            // 57 and sort_index 3 give id 57 and position 2.
            WordEntry entry = new WordEntry(name,
                    (code != 0) ? code : rowId,
                    (code != 0) ? itemId : sortIndex, level, (code == 0), orderAlpha, label);
            if (!uniqueTree.contains(entry)) {
                uniqueTree.add(entry);
                matches.add(entry);
                ++count;
            }
        }
        resultSet.close();
        return count;
    }

    @Override
    public final EntryIndex getParent() {
        return parent;
    }

    @Override
    public final String getLabel() {
        return image;
    }

    /**
     * Reports the order_alpha flag the section was built with, which is true for a section from
     * the public constructor.
     */
    @Override
    public final boolean isLeaf() {
        return orderAlpha;
    }

    /**
     * Searches the whole catind table, not just this section, for names containing target and adds
     * hits to uniqueTree. Returns the number of matches, 0 for an empty target, or -1 when croq
     * finds an exact coded name.
     */
    @Override
    public final int collectMatches(TreeSet uniqueTree, String target, int maxResults, boolean croq) {
        int size = 0;
        SQLiteDatabase db;
        if (target.length() == 0) {
            return size;
        }

        // With croq, an exact match on a coded row ends the search at once. The found entry is
        // already in uniqueTree, and the kept results are dropped so that the next call queries
        // again.
        if (croq) {
            db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (db == null) {
                    return 0;
                }
                String query = "SELECT rowid, * from catind where code != 0 and text=? LIMIT 1";
                size = queryEntries(uniqueTree, db, query, new String[]{target}, 0, 20);
                if (size > 0) {
                    matches.clear();
                    lastQuery = "";
                    return -1;
                }
            } catch (SQLiteException e) {
                Log.i("ub", e.getLocalizedMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        // The LIKE patterns below and the in-memory narrowing both test for substrings, so a text
        // that extends a query which found nothing cannot match either, and the database is
        // skipped. Example: if 'qz' found none, 'qzx' returns 0 at once.
        if (lastQuery.length() > 0 && matches.size() == 0 && target.startsWith(lastQuery)) {
            lastQuery = target;
            return size;
        } else if (matches.size() > 0 && target.startsWith(lastQuery)) {
            // Narrow the previous matches instead of querying again
            Iterator mIterator = matches.iterator();
            // Kept entries are added to uniqueTree again; lowering both sides follows the
            // case-insensitive LIKE that SQLite applies to ASCII letters.
            while (mIterator.hasNext()) {
                WordEntry entry = (WordEntry) mIterator.next();
                if (entry.getName().toLowerCase().contains(target.toLowerCase())) {
                    uniqueTree.add(entry);
                } else {
                    mIterator.remove();
                }
            }
            lastQuery = target;
            return matches.size();
        } else {
            matches.clear();
            lastQuery = target;
            Log.i("ub", dbPath);
            db = null;
            size = 0;
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (db == null) {
                    return 0;
                }
                // Up to three passes fill at most 20 results: first names starting with target,
                // then names with a later word starting with it, then any name containing it.
                // uniqueTree keeps a row found by an earlier pass from being counted twice.
                // Example: 12 prefix hits leave room for 8 from the later passes.
                String query = "SELECT rowid, * from catind where text like ? LIMIT 20";
                size = queryEntries(uniqueTree, db, query, new String[]{target + "%"}, 0, 20);

                if (size < 20) {
                    size = queryEntries(uniqueTree, db, query, new String[]{"% " + target + "%"}, size, 20);
                    if (size < 20) {
                        size = queryEntries(uniqueTree, db, query, new String[]{"%" + target + "%"}, size, 20);
                    }
                }
            } catch (SQLiteException e) {
                Log.i("ub", e.getLocalizedMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            // A full result page may be incomplete, so it is not kept for narrowing
            if (size == 20) {
                matches.clear();
                lastQuery = "";
            }
            return size;
        }
    }

    /**
     * The child lists the rows whose parent_id is the entry's id (the rowid for uncoded entries),
     * keeps this section's level, and links back here through parent.
     */
    @Override
    public final EntryIndex descend(WordEntry entry, int idx) {
        entry.getVariant();
        return new CatalogSection(dbPath, entry.getId(), level, entry.getName(), entry.isShadowed(), entry.getLabel(), this);
    }

    /**
     * Reads this section's rows from the sections table and inserts one Suggestion per row into
     * vector at indices 0, 1 and so on. Returns them as flat text of name and 0-based position
     * pairs, each value followed by a comma. Example: names n1 and n2 with sort_index 1 and 5 give
     * 'n1,0,n2,4,'.
     */
    @Override
    public final String buildLetterIndex(ArrayList vector) {
        String current = "";
        int i = 0;
        SQLiteDatabase db = null;
        Cursor resultSet;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String[] rawArgs = new String[0];
            resultSet = db.rawQuery("SELECT sort_index, label FROM sections WHERE parent_id=" + parentId, rawArgs);
            while (resultSet.moveToNext()) {
                int sortIndex = resultSet.getInt(resultSet.getColumnIndex("sort_index")) - 1;
                String label = resultSet.getString(resultSet.getColumnIndex("label"));
                Suggestion suggestion = new Suggestion(label, sortIndex);
                vector.add(i, suggestion);
                ++i;
                current += suggestion.name;
                current += ",";
                current += sortIndex;
                current += ",";
            }
            resultSet.close();
        } catch (SQLiteException e) {
            Log.i("ub", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return current;
    }

    /**
     * Always returns null.
     */
    @Override
    public final Vector findRelated(HashSet tempSet) {
        return null;
    }

    /**
     * On a miss, the cache is replaced by up to 20 of this section's rows from position pos
     * onward, so positions read next can be served from memory. Returns null when no row has that
     * position or the database cannot be opened.
     */
    @Override
    public final WordEntry getEntry(int pos) {
        if (!entryCache.containsKey(new Integer(pos))) {
            entryCache.clear();
            SQLiteDatabase db = null;
            Cursor resultSet = null;
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (db == null) {
                    return null;
                }

                String[] args = new String[2];
                args[0] = "" + parentId;
                // sort_index is 1-based in the table while positions here are 0-based, hence pos +
                // 1 here and the - 1 below.
                args[1] = "" + (pos + 1);
                resultSet = db.rawQuery("SELECT rowid, * from catind where parent_id = ? and sort_index >= ? limit 20", args);
                while (resultSet.moveToNext()) {
                    int id = resultSet.getInt(resultSet.getColumnIndex("rowid"));
                    int code = resultSet.getInt(resultSet.getColumnIndex("code"));
                    int itemId = resultSet.getInt(resultSet.getColumnIndex("page"));
                    int sortIndex = resultSet.getInt(resultSet.getColumnIndex("sort_index")) - 1;
                    boolean orderAlpha = resultSet.getInt(resultSet.getColumnIndex("order_alpha")) == 1;
                    String name = resultSet.getString(resultSet.getColumnIndex("text"));
                    String label = "";
                    try {
                        label = resultSet.getString(resultSet.getColumnIndexOrThrow("image"));
                    } catch (IllegalArgumentException e) {
                    }

                    WordEntry entry = new WordEntry(name,
                            (code != 0) ? code : id,
                            (code != 0) ? itemId : sortIndex, level, (code == 0), orderAlpha, label);
                    entryCache.put(new Integer(sortIndex), entry);
                }
                resultSet.close();
            } catch (SQLiteException e) {
                Log.i("ub", e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return (WordEntry) entryCache.get(new Integer(pos));
    }

    /**
     * Counts this section's rows once and caches the result. Returns -1 while no count has been
     * read, and a failed read is tried again on the next call.
     */
    @Override
    public final int getSize() {
        SQLiteDatabase db = null;
        Cursor resultSet = null;
        if (cachedSize == -1) {
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (db == null) {
                    return -1;
                }
                resultSet = db.rawQuery("SELECT count(*) as size from catind where parent_id = ?",
                        new String[]{"" + parentId});

                if (resultSet.getCount() == 1) {
                    resultSet.moveToFirst();
                    cachedSize = resultSet.getInt(resultSet.getColumnIndex("size"));
                }
                resultSet.close();
            } catch (SQLiteException e) {
                Log.i("ub", e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return cachedSize;
    }

    /**
     * Returns the level given at construction, which descend passes unchanged to every section
     * below a root.
     */
    @Override
    public final int getSectionId() {
        return level;
    }

    /**
     * Returns the 0-based position of a row in this section whose text starts with target, or -1
     * when none matches or the database cannot be opened. Any % or _ in target acts as a LIKE
     * wildcard.
     */
    @Override
    public final int findPosition(String target) {
        SQLiteDatabase db = null;
        Cursor c = null;
        int pos = -1;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null) {
                return -1;
            }
            String[] args = new String[2];
            args[0] = "" + parentId;
            args[1] = target + "%";
            c = db.rawQuery("SELECT * from catind where parent_id =? and text like ? limit 1", args);
            if (c.getCount() == 1) {
                c.moveToFirst();
                pos = c.getInt(c.getColumnIndex("sort_index")) - 1;
            }
            c.close();
        } catch (SQLiteException e) {
            Log.i("ub", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return pos;
    }

    /**
     * Resolves free text to an entry of this section. It trims trailing punctuation, looks for a
     * name starting with the text, retries with the SearchKey form of the text, then loads the
     * entry at the found position. Example: 'apple,' is searched as 'apple'.
     */
    @Override
    public final WordEntry lookup(String text) {
        if (text == null) {
            return null;
        }
        WordEntry we = null;
        // Strip trailing characters that are neither letters nor digits
        while (text.length() > 0 && (!Character.isLetterOrDigit(text.charAt(text.length() - 1)))) {
            text = text.substring(0, text.length() - 1);
        }
        Log.i("ub", dbPath + " glimpsing for entry: " + text);
        int idx = findPosition(text);

        if (idx == -1) {
            SearchKey sk = new SearchKey(text);
            idx = findPosition(sk.toString());
        }

        if (idx != -1) {
            we = getEntry(idx);
        }

        return we;
    }
}
