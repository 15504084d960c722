package com.quanetix.android.ubca.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.quanetix.android.ubca.R;

import java.util.TreeSet;

/**
 * Runs on the thread whose looper created it; here that is the UI thread that calls startSearch.
 */
final class SearchResultHandler extends Handler
{
	private SearchView searchView;
	private Context ctx;
	
	SearchResultHandler(SearchView searchView, Context ctx)
	{
		this.searchView = searchView;
		this.ctx = ctx;
	}
	public final void handleMessage(Message msg) 
    {
        TreeSet result = (TreeSet) msg.obj;
        
        // send matching words to list adapter and redraw
        searchView.resultAdapter.setSortedResults(result);
        searchView.resultAdapter.notifyDataSetChanged();
        // Hide the progress bar.
        searchView.progressBar.setVisibility(ViewGroup.GONE);
        
        if (searchView.resultAdapter.getCount() == 0)
        {
        	// Result message indicating that there were no results
        	if (searchView.searchString.length() > 0)
        	{
                // The string resource supplies the opening text; a closing quote is added after
                // the term.
                searchView.messageText.setText(ctx.getString(R.string.no_search_results) + searchView.searchString + "\"");
        		searchView.messageText.setVisibility(ViewGroup.VISIBLE);
        	}
        	else
        		searchView.messageText.setVisibility(ViewGroup.GONE);
        	searchView.resultsList.setVisibility(ViewGroup.GONE);
        }
        else
        {
        	// Hide the no result message
        	searchView.messageText.setVisibility(ViewGroup.GONE);
        	searchView.resultsList.setVisibility(ViewGroup.VISIBLE);
        }
        
        if (searchView.selectFirstOnResult)
        {
            // getItem(0) is sent even when there are no results, so the receiver must handle an
            // empty result.
            Message openWord = new Message();
            // send the topmost result (or nothing)
            openWord.obj = searchView.resultAdapter.getItem(0);
            // send word entry to the results handler
            searchView.resultHandler.sendMessage(openWord);
        }

		// If hierarchical display is active, return to class list.
        if (searchView.resultsFlipper.getChildCount() > 1)
        {
            // A finished search resets any nested levels back to the base list.
            searchView.resultsFlipper.removeAllViews();
            searchView.resultsFlipper.addView(searchView.resultsList);
        }
        // the search is finished
        searchView.searching = false;
        if (!searchView.searchString.equals(msg.getData().getString("term")))
            searchView.startSearch(searchView.searchString, false);
    }
    
}
