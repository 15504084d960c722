package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

// Reloads the page with the SearchData sent in the message.
final class SearchDataCallback implements Handler.Callback
{
	private SearchResultsPage page;

	/**
	 * Posted from the adapter's thread; reloading on this handler keeps the work on the main
	 * thread.
	 */
	SearchDataCallback(SearchResultsPage page)
	{
		this.page = page;
	}

	@Override
	public boolean handleMessage(Message message)
	{
		SearchData searchData = (SearchData) message.obj;
		page.loadSearch(searchData);
		return false;
	}
}
