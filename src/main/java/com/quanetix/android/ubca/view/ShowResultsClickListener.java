/*
 * Opens the filter list by calling setResultsVisible(true), which flips forward and resets the
 * results flipper to the main list.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

final class ShowResultsClickListener implements View.OnClickListener 
{
	private SearchView searchView;
	
	ShowResultsClickListener(SearchView searchView)
	{
		this.searchView = searchView;
	}

    public final void onClick(View v) 
    {
    	searchView.setResultsVisible(true);
    }
    
}
