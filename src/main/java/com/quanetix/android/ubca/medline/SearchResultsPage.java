/*
 * Pairs an inflated results layout with a background search load. The constructor starts
 * loadSearch, a worker thread fills adapter and searchData, and PageUpdateCallback then updates
 * the layout through this page's handler. The owner's stack holds the page as a ListContainer and
 * calls refresh whenever a favorite changes.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.utility.AppSettings;

/**
 * The main element in the search results stack. Shows a list of citations, handles
 * search loading, and manages the addition of the citation views.
 */
public final class SearchResultsPage implements ListContainer
{
	/**
	 * Built in the constructor, so its callback runs on the constructing thread's looper; the
	 * worker sends to it after each load.
	 */
	@SuppressWarnings({ "deprecation", "RedundantSuppression" })
	Handler handler;
	MedlineResultsView owner;
	UBActivity           activity;
	LayoutInflater  inflater;
	LinearLayout    layout;
	RelativeLayout  progressView;
	String          preferenceValue;
	MedlineCategory category;
	/**
	 * Both fields are written by the worker thread and read by UI callbacks. They stay null until
	 * the first load completes, and adapter is null again after a null search.
	 */
	CitationAdapter adapter = null;
	SearchData      searchData = null;

	// searchData may be null.
	public SearchResultsPage(UBActivity activity, MedlineResultsView owner, LinearLayout layout, MedlineCategory category, SearchData searchData)
	{
		this.handler = new Handler(new PageUpdateCallback(this));
		this.owner = owner;
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.layout = layout;
		progressView = layout.findViewById(R.id.progress_wheel_rl);
		// The activation key is passed to each new adapter the worker builds.
		preferenceValue = AppSettings.getInstance(activity).getActivationKey();
		this.category = category;
		loadSearch(searchData);
		// The favorite listener is attached after the load has started, and it ignores clicks
		// until searchData is set.
		Button favButton = layout.findViewById(R.id.favorite_b);
		favButton.setOnClickListener(new FavoriteClickListener(this, activity, favButton, owner));
	}

	// Use a separate thread to get the adapter.
	final void loadSearch(SearchData searchData)
	{
		// Only the start of a load is synchronized, so two calls start two threads; whichever
		// finishes last sets adapter and searchData.
		synchronized (this)
		{
			progressView.setVisibility(View.VISIBLE);
			// Each load gets a new handler, given to the adapter, so the adapter can reload this
			// page with new search data through SearchDataCallback.
			Handler handler = new Handler(new SearchDataCallback(this));
			new Thread(new SearchLoadRunnable(this, searchData, handler)).start();
		}
	}

	/**
	 * Does any UI updating in a method that the owner knows. 
	 */
	@Override
	public void refresh()
	{
		MedlineDatabase sdb = MedlineDatabase.getInstance(activity);
		Button button = layout.findViewById(R.id.favorite_b);
		// The button background mirrors the stored favorite state of this search's key.
		if (sdb.isFavorite(searchData.getKey(), true))
		{
			button.setBackgroundResource(R.drawable.btn_states_medl_favorite_on);
		}
		else button.setBackgroundResource(R.drawable.btn_states_medl_favorite_off);
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public ViewGroup getContainer()
	{
		// This is the same layout getLayout returns, and the flipper adds it as the page's view.
		return layout;
	}

	public LinearLayout getLayout()
	{
		return layout;
	}
}
