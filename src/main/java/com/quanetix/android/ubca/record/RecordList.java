package com.quanetix.android.ubca.record;

import android.app.Activity;
import android.content.Context;

import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.MedlineDatabase;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.utility.RecordComparator;
import com.quanetix.android.ubca.utility.SortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * This class builds and stores a list of entries for the
 * MEDLINE database entries and the favorited records.
 *
 */
public final class RecordList {
	/**
	 * Replaced wholesale by refresh; callers holding the old list keep a stale copy.
	 */
	private ArrayList items;
	private MedlineDatabase medlineStore = null;
    private Context context = null;
    private FavoriteRecords recordLoader = null;
    
    public RecordList(Activity a) {
        this.context = a.getBaseContext();
        
        //If there exists an MLC database, then create the medlineStore
        if(ResourceDB.getInstance(a).findByType(a, "MLC") != null) this.medlineStore = MedlineDatabase.getInstance(this.context);

        this.recordLoader = new FavoriteRecords(this.context);
        
        this.refresh();
    }

	public final ArrayList getItems() {
		return this.items;
	}
	
	/**
	 * Refreshes the item list
	 */
	public final void refresh() {
		this.items = new ArrayList();
		
        if(this.medlineStore != null) {
            
			Vector entries = new Vector(); //Pull down the medline database entries into this vector
			this.medlineStore.loadAll(entries, true);
			
			//Build the medline record entries
			for(int i=0; i<entries.size(); i++) {
			    this.items.add(new RecordEntry((MedlineDBSavable) entries.get(i)));
			}
			
        }
        
        //Build the non-medline entries
        Vector records = this.recordLoader.getAll(this.context);
        for(int i=0; i<records.size(); i++) {
            this.items.add(new RecordEntry(this.context, (Record) records.get(i)));
        }
        
        //Sort the list of entries
        Collections.sort(this.items, new RecordComparator(SortOrder.DATE));
	}
	
	/**
	 * Returns the size of the item list
	 * @return the number of entries
	 */
	public final int size() {
		return this.items.size();
	}
	
}
