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
 *  label and a small icon inside a Layout view.
 */
public final class CategoryAdapter extends CategoryListAdapter {

	/**
	 * @param a parent activity
	 */
	public CategoryAdapter(Activity a) {
		super(a);
		// false keeps Favorites and History in the list.
		loadCategories(false);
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
	public final Object getItem(int index) {
		return categories.get(index);
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout v = inflateLinear(activity, convertView, R.layout.cat_list_item);
		
		ImageView iconImageView = (ImageView)v.findViewById(R.id.list_item_image);
		TextView textView = (TextView)v.findViewById(R.id.list_item_text);

		Category category = (Category)getItem(position);

		IconCache.getInstance().showCategoryIcon(this.activity, category, iconImageView, false);
        textView.setText(category.getName());
			
		return v;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public final boolean isEnabled(int position) {
		Object obj = getItem(position);
		// Only content-based categories can be clicked; other rows are shown but disabled.
		return (obj instanceof Category && ((Category)obj).isContentBased());
	}

}
