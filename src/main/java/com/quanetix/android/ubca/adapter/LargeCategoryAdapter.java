package com.quanetix.android.ubca.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.image.IconCache;

/** 
 * Adapter used to display Groups consisting of a text
 *  label and a large icon inside a Layout view.
 */
public final class LargeCategoryAdapter extends CategoryListAdapter {

	/**
	 * @param a parent activity
	 */
	public LargeCategoryAdapter(Activity a) {
		super(a);
		
		// true leaves out Favorites and History.
		loadCategories(true);
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	public final boolean areAllItemsEnabled() {
		return false;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getCount()
	 */
	public final int getCount() {
		return categories.size();
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public final Object getItem(int position) {
		return categories.get(position);
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {

		Category cat = (Category)categories.get(position);
		
		LinearLayout layout = inflateLinear(activity, convertView, R.layout.cat_list_item_large);
		
		TextView tv = (TextView)layout.findViewById(R.id.list_item_text);
		
	    
		tv.setText(cat.getName());

		ImageView iv = (ImageView)layout.findViewById(R.id.list_item_image);
		
		// true asks for the large icon.
		IconCache.getInstance().showCategoryIcon(this.activity, cat, iv, true);
		

		return layout;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public final boolean isEnabled(int position) {
		Object obj = getItem(position);
		return (obj instanceof Category && ((Category)obj).isContentBased());
	}

}
