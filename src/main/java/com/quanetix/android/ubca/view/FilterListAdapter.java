/*
 * Backs the filter list with the account names plus a leading "All" row, and draws each row with
 * an icon and a check mark. The check marks are read from SearchView.selectedFilters, so the
 * adapter keeps no selection state of its own. Row 0 is checked only when no filter is selected;
 * any other row is checked when its name is a key in that map.
 */
package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.adapter.ListAdapterBase;
import com.quanetix.android.ubca.image.IconCache;

import java.util.Set;
import java.util.Vector;

final class FilterListAdapter extends ListAdapterBase
{
	private SearchView searchView;
	private Activity activity;
	/**
	 * Stays empty when accountNames is null, so the list then has no rows at all, not even "All".
	 */
	private Vector items = new Vector();
	
	public FilterListAdapter(SearchView searchView, Activity activity, Set accountNames)
	{
		this.searchView = searchView;
		this.activity = activity;
        if (accountNames != null)
        {
    	    items = new Vector(accountNames);
    	    // Placed at index 0 so positions line up with toggleFilter, which treats position 0 as
    	    // clearing all filters.
    	    items.insertElementAt("All", 0);
        }
	}

	public final int getCount() 
	{
		return items.size();
	}

	public final Object getItem(int id) {
		return items.get(id);
	}

	public final long getItemId(int id) {
		return id;
	}

	public final View getView(final int position, View convertView, ViewGroup parent) 
	{
        RelativeLayout itemView = (RelativeLayout) convertView;
    	// If the view is null then assign it a new RelativeLayout
    	if (itemView == null)
    	{
            // Inflated only when no recycled view is passed in; a reused row has its text, icon
            // and check mark reset below.
            itemView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.csi_list_item, null);
    	}
    	// Set the text
        TextView textView = (TextView) itemView.findViewById(R.id.list_item_text);
        String bookName = (String) getItem(position);
        textView.setText(bookName);
        textView.setTextSize(14);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.list_item_image);
        
        // Row 0 shows the launcher icon; every other row looks up its icon by name through
        // IconCache.
        if (position == 0)
        	imageView.setImageResource(com.quanetix.android.ubca.R.drawable.ic_launcher);
        else
            IconCache.getInstance().showNamedIcon(activity, bookName, imageView, false);
        
        // Choose whether to display check mark based on whether the item is selected
        boolean isSelected = position == 0 && searchView.selectedFilters.size() == 0 || position > 0 && searchView.selectedFilters.containsKey(bookName);
        imageView = (ImageView) itemView.findViewById(R.id.checkmark_iv);
        imageView.setVisibility(isSelected ? ImageView.VISIBLE : ImageView.GONE);
        return itemView;
    }
	
}
