/*
 * Adapts a RecordList to a list view, showing each RecordEntry as a row with an icon and its
 * title. Items are taken from the source at construction and again in refresh, so the adapter
 * shows that snapshot until refresh is called. Rows are reused from convertView when one is
 * offered. The icon comes from the record's category through the icon cache, or, for saved Medline
 * items, from a search or citation drawable.
 */
package com.quanetix.android.ubca.record;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.ListAdapterBase;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.SavableType;

import java.util.ArrayList;

/** Utility class for displaying lists of records in a list view. */
public final class RecordListAdapter extends ListAdapterBase {
    
    private Activity activity;
    private RecordList source;
	private ArrayList items;
    
	/**
	 * Construct a view adapter object for a list of Records.
	 * @param activity The hosting activity
	 * @param source The list of records to display
	 */
	public RecordListAdapter(final UBActivity activity, final RecordList source) {
		this.activity = activity;
		this.source = source;
		this.items = source.getItems();
	}
	
	public final void refresh() {
        // The source is refreshed first so getItems returns the rebuilt list.
        source.refresh();
        items = source.getItems();
	}
	
	@Override
	public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int i) {
        return items.size();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
    	RelativeLayout rl; 
    	// Only a missing row is inflated; a recycled row keeps its views and gets its icon and
    	// title set again below.
    	if (convertView == null) {
    		LayoutInflater inflate = activity.getLayoutInflater();
    		rl = (RelativeLayout) inflate.inflate(R.layout.record_list_item_rl, null);
    	} else {
    		rl = (RelativeLayout) convertView;
    	}
    	
        RecordEntry entry = (RecordEntry) getItem(position);
        Record rec = entry.getRecord();
        MedlineDBSavable savable = entry.getSavable();
        
    	ImageView whatImage = (ImageView) (rl.findViewById(R.id.record_list_item_iv));

        if (rec != null) {
            // getCategory may load the record and returns null when loading failed.
            Category cat = rec.getCategory(this.activity);
            IconCache.getInstance().showCategoryIcon(this.activity, cat, whatImage, false);
            // Category icons and Medline drawables use different padding, so each branch sets its
            // own.
            whatImage.setPadding(5, 5, 5, 5);
        } else if (savable != null) {
        	if (savable.getType() == SavableType.search) {
        		whatImage.setImageResource(R.drawable.ic_medline_search);
        	} else {
        		whatImage.setImageResource(R.drawable.ic_medline_citation);
        	}
        	whatImage.setPadding(1, 0, 0, 0);
        }


        TextView tv = (TextView) (rl.findViewById(R.id.record_list_item_tv));
        tv.setText(entry.getTitle());
        
        return rl;
    }

}
