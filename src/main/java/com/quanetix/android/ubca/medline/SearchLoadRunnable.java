/*
 * Background work for loadSearch: it builds the citation adapter for the given search data and
 * stores the search with flag false. Then it signals the page's own handler so PageUpdateCallback
 * can update the views. The handler passed in, which reloads the page with new search data, is
 * handed to the adapter.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;

@SuppressWarnings({ "deprecation", "RedundantSuppression" })
final class SearchLoadRunnable implements Runnable
{
	private SearchResultsPage page;
	private SearchData data;
	private Handler handler;

	SearchLoadRunnable(SearchResultsPage page, SearchData data, Handler handler)
	{
		this.page = page;
		this.data = data;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		page.searchData = data;
		// A null search leaves adapter null, which PageUpdateCallback treats as an empty page with
		// its controls hidden.
		page.adapter = (page.searchData == null)?null:new CitationAdapter(page.activity, page.category, page.preferenceValue, page.inflater, page.searchData, handler);
		if (page.searchData != null)
		{
			MedlineDatabase db = MedlineDatabase.getInstance(page.activity);
			db.save(page.searchData, false);
		}
		page.handler.sendEmptyMessage(0);
	}
}
