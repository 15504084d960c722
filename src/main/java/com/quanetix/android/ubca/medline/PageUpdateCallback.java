/*
 * Runs on the handler a SearchResultsPage builds in its constructor, after the page's background
 * load sends an empty message. It brings the page's views into line with the loaded adapter. With
 * no adapter it hides the list, the back, home and favorite buttons, the results count and the
 * search label. Otherwise it shows the count, the search string or error text, and on tablets the
 * spelling suggestion, then wires list taps and long taps. It ends by refreshing every page on the
 * owner's stack.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

import java.text.NumberFormat;

final class PageUpdateCallback implements Handler.Callback
{
	/**
	 * The item and spelling listeners created here reach the page, its adapter and its owner
	 * through this field.
	 */
	final SearchResultsPage page;

	PageUpdateCallback(SearchResultsPage page)
	{
		this.page = page;
	}

	@SuppressWarnings({"deprecation", "RedundantSuppression"})
	@Override
	public boolean handleMessage(Message message)
	{
		// The progress wheel that loadSearch showed is hidden first, whatever the load produced.
		page.progressView.setVisibility(View.GONE);
		Button favButton = page.layout.findViewById(R.id.favorite_b);
		if (page.adapter == null)
		{
			Button b = page.layout.findViewById(R.id.back_b);
			if (b != null) b.setVisibility(View.GONE);
			b = page.layout.findViewById(R.id.home_b);
			if (b != null) b.setVisibility(View.GONE);
			favButton.setVisibility(View.GONE);
		}
		else
		{
			favButton.setVisibility(View.VISIBLE);
			// refresh sets the favorite button background from the stored state and notifies the
			// adapter.
			page.refresh();
		}

		// Results text view
		TextView resultsView = page.layout.findViewById(R.id.results_tv);
		if (resultsView != null)
		{
			if (page.adapter != null)
			{
				// The count is formatted with the locale's grouping, so 12345 shows as "(12,345)"
				// in an English locale; a count of zero hides the view.
				int numResults = page.adapter.getTotalCount();
				if (numResults > 0)
				{
					resultsView.setVisibility(View.VISIBLE);
					String s = "("+ NumberFormat.getInstance().format(numResults)+")";
					resultsView.setText(page.activity.getString(R.string.results_string) + " " + s);
				}
				else resultsView.setVisibility(View.GONE);
			}
			else resultsView.setVisibility(View.GONE);
		}

		// Search label (from type-in text box)
		LinearLayout searchStringLayout = page.layout.findViewById(R.id.search_string_ll);
		String errorText = "", s;
		if (page.adapter == null && searchStringLayout != null)
		{
			searchStringLayout.setVisibility(View.GONE);
		}
		else if (searchStringLayout != null)
		{
			errorText = page.adapter.getErrorText();
			TextView tv = page.layout.findViewById(R.id.results_for_tv);
			// The "results for" label shows only when there is no error text, because the view
			// below then shows the error in place of the search string.
			tv.setVisibility((errorText == null || errorText.length() == 0) ? View.VISIBLE : View.GONE);
			tv = page.layout.findViewById(R.id.search_string_text_view);
			s = (errorText != null && errorText.length() > 0) ? errorText : page.adapter.getSearchString();
			if (s != null && s.length() > 0)
			{
				searchStringLayout.setVisibility(View.VISIBLE);
				tv.setText(s);
			}
			else searchStringLayout.setVisibility(View.GONE);
		}

		// Spelling suggestion (tablet only)
		if (page.activity.isTabletFlag())
		{
			// spelling_layout is used without a null check, so this lookup runs only under the
			// tablet flag.
			LinearLayout spellingLayout = page.layout.findViewById(R.id.spelling_layout);
			String spellingText = (page.adapter == null) ? null : page.adapter.getSpellingSuggestion();
			if (spellingText != null && spellingText.length() > 0)
			{	
				spellingLayout.setVisibility(View.VISIBLE);
				TextView spellingTv = page.layout.findViewById(R.id.spelling_suggestion_tv);
				spellingTv.setText(spellingText);
				spellingTv.setOnClickListener(new SpellingClickListener(this, spellingText));
			}
			else spellingLayout.setVisibility(View.GONE);
		}

		// Hook the list to the adapter
		ListView listView = page.layout.findViewById(R.id.list_view);
		// Item listeners are rebuilt on every load and bound to this callback, so they always read
		// the page's current adapter.
		listView.setDividerHeight(0);
		if (page.adapter == null)
		{
			listView.setVisibility(View.GONE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(page.adapter);
			listView.setOnItemClickListener(new ItemClickListener(this));
			listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		}
		// This refreshes every stacked page, including this one a second time.
		page.owner.refreshPages();
		return false;
	}
}
