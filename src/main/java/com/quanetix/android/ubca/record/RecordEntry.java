/*
 * Wraps either a Record or a saved Medline item for list display. Title and timestamp are copied
 * at construction, so sorting by title or by date needs no further loading.
 */
package com.quanetix.android.ubca.record;

import android.content.Context;

import com.quanetix.android.ubca.medline.MedlineDBSavable;

import java.sql.Date;

/** A record entry in a list of records. */
public final class RecordEntry implements Comparable {
    private String title;
    private long time;
    private Record record;
    private MedlineDBSavable savable;
    
    public RecordEntry(final Context ctx, final Record rec) {
    	// getTitle may load the record's data to find the title, and returns null if that load
    	// fails.
    	this.title = rec.getTitle(ctx);
    	this.time = rec.getTime();
    	this.record = rec;
	}

    public RecordEntry(final MedlineDBSavable savable) {
    	this.title = savable.getDisplayName();
    	this.time = savable.getTimestamp();
    	this.savable = savable;
	}

    public final int compareByTitle(final RecordEntry obj1) {
        return this.title.compareTo(obj1.title);
    }

    /**
     * Compares the other entry to this one so newer times sort first; an entry at 200 sorts before
     * one at 100.
     */
    public final int compareByDateDesc(final RecordEntry obj1) {
        Date uthis = new Date(time);
        Date uobj1 = new Date(obj1.time);
        return uobj1.compareTo(uthis);
    }

    public final Record getRecord() {
        return record;
    }
    
    public final MedlineDBSavable getSavable() {
        return savable;
    }
    
    @Override
    public final int compareTo(Object obj) {
    	RecordEntry obj1 = (RecordEntry) obj;
        return this.title.compareTo(obj1.title);
	}

    public final String getTitle() {
        return title;
    }

}
