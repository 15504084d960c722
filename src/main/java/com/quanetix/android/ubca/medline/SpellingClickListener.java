package com.quanetix.android.ubca.medline;

import android.view.View;

// Puts the suggestion into the page's search data and reloads the search.
final class SpellingClickListener implements View.OnClickListener
{
	private PageUpdateCallback parent;
	private String query;

	SpellingClickListener(PageUpdateCallback parent, String query)
	{
		this.parent = parent;
		this.query = query;
	}

	@Override
	public void onClick(View view)
	{
		// Replaces the query at the current position's parameter with the suggestion and reloads
		// in place.
		parent.page.searchData.putParam(MedlineSearchView.getLabel(parent.page.searchData.getPosition()), query);
		parent.page.loadSearch(parent.page.searchData);
	}
}
