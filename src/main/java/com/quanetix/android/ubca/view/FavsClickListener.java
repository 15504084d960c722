package com.quanetix.android.ubca.view;

import android.view.View;

/**
 * OnClickListener registered with the Layout for the entire Favorite
 * icon and text when clicked.  Only does something if the Favorites text
 * is not already selected.
 */
final class FavsClickListener implements View.OnClickListener {
	
	private FavsHistoryHeader header;
	
	FavsClickListener(FavsHistoryHeader header) {
		this.header = header;
	}
	
	/**
	 * This method responds to clicking on the favorites text or icons
	 * in the header, and switches the favorites-history button to the
	 * leftmost position.
	 * 
	 * @param v the LinearLayout view around the Favorites icon and text
	 */
	public final void onClick(View v) {
		// The guard skips a re-selection that would resend the message and restart the animation.
		if(!header.favsSelected) {
			header.selectFavs();
		}
	}

}
