package com.quanetix.android.ubca.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.utility.IndexEntry;

/**
 * Abstract superclass for all classes that represent a database value record.
 */
public abstract class Record implements Parcelable {
    /**
     * Public and mutable; isSameAs and every getUrl variant depend on it.
     */
    public int id;
    
    // properties
    protected ContentCategory category = null;
    protected String title = null;
    protected LoadState loadState = LoadState.not_loaded;
    protected SQLStyleRecord delegate = null;  // possible embedded SQL-style record

    private long time = 0;

    public Record(final int id, final ContentCategory cat, final String t,
                  final long timestamp) {
        this.id = id;
        this.category = cat;
        this.title = t;
        this.time = timestamp;
    }

    public Record(final int id, final ContentCategory cat, final String t) {
        this.id = id;
        this.category = cat;
        this.title = t;
    }

    public Record(final int id, final ContentCategory cat) {
        this.id = id;
        this.category = cat;
    }

    /**
     * Must read fields in the same order writeToParcel writes them: id, category, title. The
     * timestamp is not carried through a parcel.
     */
    public Record(final Parcel source) {
        id = source.readInt();
        category = source.readParcelable(Category.class.getClassLoader());
        title = source.readString();
    }

    /**
     * Reads bytes until a zero byte, mapping each byte straight to a char with no charset
     * decoding. Returns the index one past the terminator.
     */
    private static int readCString(final byte[] d, final int offset,
                                   final StringBuilder out) {
        int i = offset;
        if (out != null) {
            while (d[i] != 0) { out.append((char)d[i++]); }
        } else {
            while (d[i] != 0) { i++; }
        }
        // In both branches i points at the terminator, so i + 1 is just past it.
        return i + 1;
    }

    /**
     * Instantiate a UnboundDB record from a string.
     *
     * @param c context
     * @param uniqueDBK the unique dbk
     * @param category the category (optional)
     * @param title the title (optional)
     */
    public static Record createFromString(final Context c, final String uniqueDBK,
                                          final ContentCategory category, final String title) {
        Record r = null;
        if (uniqueDBK != null) {
            PageId id = new PageId(uniqueDBK);
            int major = id.getMajor();
            int minor = id.getMinor();
            RecordType type = Record.typeOf(c, major, minor);
            // The title argument is not passed on, so records built here start with a null title
            // and load it lazily.
            r = Record.createOfType(type, id, category, null, System.currentTimeMillis());
        }
        return r;
    }

    /**
     * Instantiate a UnboundDB record from a string.
     *
     * @param c context
     * @param uniqueDBK the unique dbk
     * @param category the category (optional)
     * @param title the title (optional)
     * @param time the timestamp
     */
    public static Record createFromStringWithTime(final Context c, final String uniqueDBK,
                                          final ContentCategory category, final String title,
                                          final long time) {
        Record r = null;
        if (uniqueDBK != null) {
            PageId id = new PageId(uniqueDBK);
            int major = id.getMajor();
            int minor = id.getMinor();
            RecordType type = Record.typeOf(c, major, minor);
            // Unlike createFromString, this passes the title and time but drops the category.
            r = Record.createOfType(type, id, null, title, time);
        }
        return r;
    }

    /** Instantiate a UnboundDB record of the specified type from a PageId object. */
    public static Record createOfType(final RecordType type, final PageId id,
                                      final ContentCategory category,
                                      final String title, final long time) {
        Record rec;
        switch (type) {
            case journal:
                rec = new Journal(id.getMajor(), category, title, time);
                break;
            case journalarticle:
                rec =
                    new JournalArticle(id.getMajor(), id.getMinor(),
                                       category, title, time);
                break;
            default:
                rec = new IndexRecord(id, category, title, time);
        }
        return rec;
    }

    /**
     * Given a unique dbk, determine the record type.
     * @return The record type
     */
    public static RecordType typeOf(final Context c, final int major, final int minor) {
        RecordType rec;
        // Only ids with a stored journal file become journals; a minor above 0 selects an article
        // inside that journal.
        if (Journal.hasStoredJournal(c, major)) {
            rec = minor > 0 ? RecordType.journalarticle : RecordType.journal;
        } else {
            rec = RecordType.index;
        }
        return rec;
    }


     /**
     * Parse pdb or comp record data to get details, such as size and index data.
     * @param d the raw data
     * @param title the title (optional)
     * @param index the index data (optional)
     * @param linkStr the link string (optional)
     * @param extra other info (optional)
     * @param extIndex Array of int for other info.
     * [0] - record size
     * [1] - number parsed from the end of the link string
     */
    public static void parseRecordData(final byte[] d, final StringBuilder title,
                                       final StringBuilder index, StringBuilder linkStr,
                                       final StringBuilder extra, final int[] extIndex) {
        if (extIndex != null) {   // if we need extIndex, need the link string
            if (linkStr == null) {
                linkStr = new StringBuilder();
            }
        }
        // The four C strings start after an 8-byte record header.
        int i = 8;
        i = readCString(d, i, title);
        i = readCString(d, i, index);
        i = readCString(d, i, linkStr);
        i = readCString(d, i, extra);

        if (extIndex != null) {
            boolean succ = false;
            // Tries the last 3, then 2, then 1, then 0 characters of the link string as a number.
            // For "vol12" the 3-character attempt "l12" fails and the 2-character attempt gives
            // 12. A zero-length substring fails to parse, so if every attempt fails the value
            // defaults to 1.
            for (int ii = 3; ii >= 0 && !succ; ii--) {
                try {
                    extIndex[1] = Integer.parseInt(linkStr.substring(linkStr.length() - ii, linkStr.length()));
                    succ = true;
                } catch (StringIndexOutOfBoundsException sioobe) {
                    Log.e("ub", "Record.parseRecordData sioobe: " + sioobe + " issueSB: " + linkStr.toString());
                } catch (NumberFormatException nfe) {
                    Log.e("ub", "Record.parseRecordData nfe: " + nfe + " issueSB: " + linkStr.toString());
                }
            }
            if (!succ) {
                extIndex[1] = 1;
            }
            // The size is the index returned by the last readCString call.
            extIndex[0] = i;   // size
        }
    }

    /** Load record data from the archive file. */
    protected byte[] loadData(final Context context) {
        byte[] data = null;
        // Category lookup may replace the stored category, matching by name when one is already
        // known.
        category = CategoriesDatabase.getInstance(context).findCategory(context, id,
                category == null ? null : category.getName());
        if (category != null) {
            // SQL-ready categories load through a delegate; title and load state are copied from
            // it and no raw data is returned.
            if (category.isSqlReady(context)) {
                delegate =
                    new SQLStyleRecord(context, id, category,
                                       category.getPropertyValue(context, "css"),
                                       category.getRawData());
                title = delegate.title;
                loadState = delegate.loadState;
            } else {
                IndexEntry  ie  =   category.getFile(context, id);

                // Start by reading a record
                if (ie != null) {
                    data = ie.getData();
                    StringBuilder title = new StringBuilder();
                    parseRecordData(data, title, null, null, null, null);
                    this.title = title.toString();
                    loadState = LoadState.load_success;
                } else {
                    loadState = LoadState.load_failure;
                }
            }
        } else {
            Log.i("ub", "cat is null");
            loadState = LoadState.load_failure;
        }
        return data;
    }

    /** Load HTML content. */
    public abstract LoadState loadContent(final Context context);

    /**
     * Loads only once: after a failure, loadState is no longer not_loaded, so it keeps returning
     * null without retrying.
     */
    public final Category getCategory(final Context context) {
        if (category == null) {
            if (loadState == LoadState.not_loaded) {
                loadData(context);
            }
        }
        return loadState == LoadState.load_failure ? null : category;
    }

    /** Return html representation. */
    public abstract String getHtml();

    /** Return loaded state. */
    public final boolean isLoaded() {
        return loadState == LoadState.load_success;
    }

    // implement Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    /** Is this object the same as the supplied object? */
    public boolean isSameAs(final Record record) {
        return record.id == this.id;
    }

    /** Get the timestamp. */
    public final long getTime() {
        return time;
    }

    /** Get the title. */
    public final String getTitle(final Context context) {
        if (title == null) {
            if (loadState == LoadState.not_loaded) {
                loadData(context);
            }
        }
        return loadState == LoadState.load_failure ? null : title;
    }

    /** Return a unique url for this article. */
    public abstract String getUrl();

    /** Set the timestamp. */
    public final void setTime(final long timestamp) {
        this.time = timestamp;
    }

    @Override
    public String toString() {
        // The title is cut to at most 15 characters.
        return id + ":" + (title == null ? "" : title.substring(0,
                Math.min(title.length(), 15))) + " - " + category;
    }

    // Implement Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(category, flags);
        dest.writeString(title);
    }
}
