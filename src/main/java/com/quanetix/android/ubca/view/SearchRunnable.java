package com.quanetix.android.ubca.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.billing.InAppBilling;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Repeats the search until searchString is unchanged by the end of a full pass.
 */
final class SearchRunnable implements Runnable
{
	private SearchView searchView;
	private Context ctx;
	private Handler replyHandler;
	
	SearchRunnable(SearchView searchView, Context ctx, Handler resultHandler)
	{
		this.searchView = searchView;
		this.ctx = ctx;
		replyHandler = resultHandler;
	} 
	
	public final void run() 
    {
		// start the search
		searchView.searching = true;
        
		// Save this for comparison with searchString to see if another search should take place.
		String nextTerm = searchView.searchString;
		String searched;
		// Get sorted list of matches
        TreeSet matches = new TreeSet();
		do
		{
			// Each pass starts from an empty set, so only matches for the latest term are sent
			// back.
			matches.clear();
            
			// Determine the databases used to filter result.
			Iterator databases;
	        // first check to see if the filter is set
	        if (searchView.selectedFilters.size() > 0)
			    databases = searchView.selectedFilters.values().iterator();
	        else
			    databases = searchView.accountsByName.values().iterator();

		    // add matches from each database until no more are needed or until all have been included
			while (databases.hasNext())
			{
			    InAppBilling db = (InAppBilling) databases.next();

			    int matchCount = db.countMatches(ctx, matches,  nextTerm, searchView.selectFirstOnResult);
			    // A count of -1 while picking the first result ends the pass early.
			    if (searchView.selectFirstOnResult && matchCount == -1)
			    	break;
			}
			searched = nextTerm;
			if (!searchView.searchString.equals(nextTerm))
			{
				Log.i("ub", "search again");
				// Do the search again; the term changed in the meantime.
				searchView.selectFirstOnResult = false;
				nextTerm = searchView.searchString;
			}
			else
				nextTerm = null;
		}
		while (nextTerm != null);
		
        // put result in message and return it
        Message result = new Message();
        result.obj = matches;
        // The handler searches again for a term set after the last comparison above.
        result.getData().putString("term", searched);
        
        // send result of matches back to the handler on the UI thread
        replyHandler.sendMessage(result);
        
    }    
}
