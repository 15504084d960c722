/*
 * Starts a search for the whole field text after each edit. If a search thread is already running,
 * startSearch only updates searchString, and that thread repeats its search on the new term.
 */
package com.quanetix.android.ubca.view;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher2 implements TextWatcher  
{
	private SearchView searchView;
	
	SearchTextWatcher2(SearchView searchView)
	{
		this.searchView = searchView;
	}
	
	/**
	 * After changed, perform a new search.
	 */
	public final void afterTextChanged(Editable s) 
	{

		searchView.startSearch(s.toString(), false);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) 
	{
	}
}
