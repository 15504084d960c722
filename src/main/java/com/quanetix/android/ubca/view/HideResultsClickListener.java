/*
 * Leaves the filter list by calling setResultsVisible(false), which flips back and reruns the
 * current search with the new filters.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class HideResultsClickListener implements View.OnClickListener
{
	private SearchView searchView;
	
	HideResultsClickListener(SearchView searchView)
	{
		this.searchView = searchView;
	}
	
	public final void onClick(android.view.View v)
    {	
        searchView.setResultsVisible(false);
    }
	   
}
