package com.quanetix.android.ubca.medline;

import android.view.ViewGroup;

/**
 * Interface for managing a list of saved citations, favorites, etc. 
 */
public interface ListContainer {
	
	/**
	 * Reset the list view in the container
	 */
	public void refresh();
	
	/**
	 * Get the container
	 */
	public ViewGroup getContainer();
}
