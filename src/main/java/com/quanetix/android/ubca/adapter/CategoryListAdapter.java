/*
 * Builds the ordered list of categories that the category adapters subclassing this one display.
 * loadCategories appends web categories, database categories, Medline, the flashcard category and
 * optionally Favorites and History to the shared categories vector. It then sorts them with
 * CategorySortComparator, using a name-to-position map read from the "SRT" resource. Subclasses
 * call loadCategories from their constructors and read categories afterwards.
 */
package com.quanetix.android.ubca.adapter;

import android.app.Activity;

import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.category.WebCategory;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CategoryListAdapter extends ListAdapterBase
{	
	/**
	 * Produces the format "%03d", so sort position 7 is rendered "007" when CategorySortComparator
	 * builds its prefixed sort keys.
	 */
	static final String indexFormat = String.format("%%0%dd", Integer.valueOf(3));

	protected Activity activity;
	protected Vector categories = new Vector();
		
	/**
	 * Counts only the web and database categories, because it is measured before Medline,
	 * flashcard, Favorites and History entries are appended.
	 */
	private int webCategoryCount = 0;
	
	public CategoryListAdapter(Activity a) {
		this.activity = a;
	}
	
	public final int getWebCategoryCount() {
		return this.webCategoryCount;
	}
	
	protected final void loadCategories(boolean disableFavoritesAndHistory) {
		CategoryListAdapter ca = this;

		AppSettings s = AppSettings.getInstance(activity);
	   	ResourceDB resourceDB = ResourceDB.getInstance(activity);
		String code = (s == null) ? null : s.getActivationKey();

	   	// Web categories are added only with a non-empty activation key, one per id collected for
	   	// type "ICL", each given that key.
	   	if (code != null && code.length() > 0) {
			ArrayList idVec = new ArrayList();
			resourceDB.collectIds("ICL", null, idVec);
			for (Iterator i = idVec.iterator(); i.hasNext(); /**/) {
				int catId = (int)((Integer)i.next()).intValue();
	            ca.categories.add(new WebCategory(this.activity, catId, code));
			}
		}
		CategoriesDatabase.getInstance(this.activity).collectListItems(this.activity, categories, true);
	    this.webCategoryCount = categories.size();
	    
	    MedlineCategory medlineCat = new MedlineCategory(this.activity);
   		// A code of -1 means no Medline category is shown.
   		if (medlineCat.getCode() != -1)
            categories.add(medlineCat);
	    
        ResourceEntry fcdEntry = resourceDB.findByType(this.activity, "FCD");
        if (fcdEntry != null) 
            categories.add(new GraspCategory(this.activity, fcdEntry));

		HashMap sortOrderMap = new HashMap();
        
    	ResourceEntry sortEntry = resourceDB.findByType(this.activity, "SRT");
    	if (sortEntry != null) {
    		// The SRT extra holds names separated by "^", numbered from 2; for example "A^B" maps
    		// A to 2 and B to 3, giving sort keys "*002A" and "*003B".
    		StringTokenizer st = new StringTokenizer(sortEntry.getExtra(), "^");
    		for (int i = 2; st.hasMoreTokens(); i++) {
    			String code2 = st.nextToken();
    			sortOrderMap.put(code2, Integer.valueOf(i));
    		}
    	}
	    
		// If the list is non-empty here it stays non-empty after Favorites is added, so History is
		// added exactly when Favorites is.
		if (!disableFavoritesAndHistory && categories.size() > 0) {
			FavoritesCategory fc = new FavoritesCategory(this.activity);
			categories.add(fc);
		}

		if (!disableFavoritesAndHistory && categories.size() > 0) {
			HistoryCategory hc = new HistoryCategory(this.activity);
			categories.add(hc);
		}

		//// Sort
		Collections.sort(categories, new CategorySortComparator(this, sortOrderMap));
	}  
	
	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Item ids are positions, so they do not stay stable across reloads or re-sorts.
		return position;
	}

}
