package com.quanetix.android.ubca.view;

import android.view.View;

/**
 * OnClickListener registered with the Layout for the entire History icon
 * and text when clicked.  Only does something if the History text is not
 * already selected.
 */
final class HistoryClickListener implements View.OnClickListener {
	
	/** The header classes whose selections need to respond to the click
	 * event that we're capturing. */
	private FavsHistoryHeader header;
	
	HistoryClickListener(FavsHistoryHeader header) {
		this.header = header;
	}
	
	/**
	 * This method responds to clicking on the history text or icons
	 * in the header, and switches the favorites-history button to the
	 * rightmost position.
	 * 
	 * @param v the LinearLayout view around the History icon and text
	 */
	public final void onClick(View v) {
		// Runs only when Favorites are selected, so a History tab that is already selected ignores
		// the click.
		if(header.favsSelected) {
			header.selectHistory();
		}
	}

}
