/*
 * Toggles the tapped filter row in SearchView, then invalidates the adapter so every row redraws
 * its check mark from the updated selection.
 */
package com.quanetix.android.ubca.view;

import android.view.View;
import android.widget.AdapterView;

final class FilterItemClickListener implements AdapterView.OnItemClickListener 
{
	private SearchView searchView;
	private FilterListAdapter filterAdapter;
	
	FilterItemClickListener(SearchView searchView, FilterListAdapter filterAdapter)
	{
		this.searchView = searchView;
		this.filterAdapter = filterAdapter;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        searchView.toggleFilter(position);
        filterAdapter.notifyDataSetInvalidated();
    }

	
}
