/*
 * Toggles the page's current search in and out of the stored favorites when the favorite button is
 * clicked. It then sets the button background to match the new state and asks the results view to
 * refresh every stacked page, so each page's favorite indicator agrees.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

final class FavoriteClickListener implements View.OnClickListener
{
	private SearchResultsPage page;
	private UBActivity activity;
	private Button button;
	private MedlineResultsView owner;

	FavoriteClickListener(SearchResultsPage page, UBActivity activity, Button button, MedlineResultsView owner)
	{
		this.page   = page;
		this.activity = activity;
		this.button = button;
		this.owner  = owner;
	}

	@Override
	public void onClick(View view)
	{
		// searchData is filled in by the background load, so a click before that finishes, or on a
		// page built with no search, does nothing.
		if (page.searchData != null)
		{
			MedlineDatabase db = MedlineDatabase.getInstance(activity);
			String key = page.searchData.getKey();
			// The same key is checked and then deleted, and the true flag is passed alike to
			// isFavorite, delete and save.
			if (db.isFavorite(page.searchData.getKey(), true))
			{
				db.delete(SavableType.search, key, true);
				Toast.makeText(this.activity, "Search removed from favorites.", Toast.LENGTH_LONG).show();
				button.setBackgroundResource(R.drawable.btn_states_medl_favorite_off);
			}
			else
			{
				db.save(page.searchData, true);
				Toast.makeText(activity, "Search saved to favorites.", Toast.LENGTH_LONG).show();
				button.setBackgroundResource(R.drawable.btn_states_medl_favorite_on);
			}
			owner.refreshPages();
		}
	}
}
