/*
 * Toggles a citation's favorite state and refreshes both views. If isSaved, it deletes the
 * citation by key; otherwise it saves it. It shows a short toast, then redraws the results pages
 * and the owner's favorite button.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;
import android.widget.Toast;

import com.quanetix.android.ubca.UBActivity;

final class FavoriteClickListener2 implements View.OnClickListener {
	private FullCitationView owner;
	private Citation		citation;
	private UBActivity		activity;
	private MedlineResultsView		refresher;

	FavoriteClickListener2( FullCitationView owner, Citation citation, UBActivity activity, MedlineResultsView results) {
		this.owner = owner;
		this.citation = citation;
		this.activity = activity;
		refresher = results;
	}

	@Override
	public void onClick( View arg0) {
		if ( citation.isSaved( activity)) {
			owner.database.delete( SavableType.citation, citation.getKey(), true);
			Toast.makeText( activity, "Citation removed.", Toast.LENGTH_SHORT).show();
		}
		else {
			owner.database.save( citation, true);
			Toast.makeText( activity, "Citation saved.", Toast.LENGTH_SHORT).show();
		}
		// Both refreshes run after the database change, so each reads the new saved state.
		refresher.refreshPages();
		owner.refresh();
	}
}
