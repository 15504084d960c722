package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.SearchResultsListModel;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.catalog.EntryIndex;
import com.quanetix.android.ubca.catalog.WordEntry;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles taps on the top list and on every nested list, since each nested list reuses this
 * listener.
 */
final class ResultItemClickListener implements AdapterView.OnItemClickListener 
{
	final SearchView searchView;
	final UBActivity activity;
	private Handler handler;
	
	ResultItemClickListener(SearchView searchView, UBActivity ubActivity, Handler resultHandler)
	{
		this.searchView = searchView;
		activity = ubActivity;
		handler = resultHandler;
	}
	
	   
	public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
    	ListView lv = (ListView) parent;
    	// An id of -1 marks a back entry; long form entries open a nested level; others are sent
    	// to the result handler.
    	WordEntry entry = (WordEntry) ((SearchResultsListModel) lv.getAdapter()).getItem(position);
    	// Back entry
    	if (entry.getId() == -1)
    	{
            // go back to the previous list
            searchView.resultsFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightin));
            searchView.resultsFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightout));
            // The nested view just left is removed so each back step drops one level from the
            // flipper.
            View currentLevel = searchView.resultsFlipper.getCurrentView();
            searchView.resultsFlipper.showPrevious();
            // Remove the current view (that went to the left)
            searchView.resultsFlipper.removeViewInLayout(currentLevel);
    	}
    	else
    	if (entry.isLongForm())
    	{
    		// Show hierarchical results (append back button at top when displayed)

    		// Create backImageView
    		ImageView backImageView = new ImageView(activity);
    		backImageView.setImageResource(R.drawable.btn_back_normal);
    		// create categoryName
    		TextView nameTextView = new TextView(activity);
    		nameTextView.setText(entry.getName());
            nameTextView.setBackgroundColor(Color.WHITE);
            nameTextView.setTextColor(Color.BLACK);
    		// Create linear layout including these two.
    		LinearLayout horizLayout = new LinearLayout(activity);
    		horizLayout.setOrientation(LinearLayout.HORIZONTAL);
    		horizLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
    		horizLayout.addView(backImageView);
    		horizLayout.addView(nameTextView);
    		// Create linear layout so that there is a divider below the back button.
    		LinearLayout backLayout = new LinearLayout(activity);
    		backLayout.setOrientation(LinearLayout.VERTICAL);
    		backLayout.addView(horizLayout);
    		View divider = new View(activity);
    		divider.setBackgroundColor(Color.DKGRAY);
    		// A 2 pixel tall dark gray line below the back bar.
    		backLayout.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));  
    		
    		// OnTouchListener needed because it is the LinearLayout (parent) that gets the clicks at times.
    		// Clicks on the Views pop to the parent.
    		// Highlight the linear layout when clicked. ** 3 Views --> 3 colors
    		horizLayout.setOnTouchListener(new HighlightTouchListener(this));
            // This is where the back button click is supposed to go
    		horizLayout.setOnClickListener(new HighlightClickListener(this));
    		
    		// Create a linear layout that combines the back button view and search results
            // Create new ListView
            ListView subLv = (ListView) activity.getLayoutInflater().inflate(R.layout.lv, null);
            SearchResultsListModel subListAdapter = new SearchResultsListModel(activity); 
            subLv.setAdapter(subListAdapter);    			
    		
            
    		LinearLayout lLayout2 = new LinearLayout(activity);
    		lLayout2.setOrientation(LinearLayout.VERTICAL);
    		lLayout2.addView(backLayout);
    		lLayout2.addView(subLv);
      		// Add a drawable under the subListView
    		FrameLayout fLayout = new FrameLayout(activity);
    		fLayout.setBackgroundResource(R.drawable.color_lv_divider);
    		// A 1 pixel line under the nested list.
    		lLayout2.addView(fLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1)); 
    		    		
    		// backLayout: contains back button and horizontal divider
    		// lLayout2: is a vertical layout that contains backLayout, the results for the selected search result item and fLayout
    		// fLayout: is a bottom divider to be used as a visual separator

    		// Add results subListView to category listView
    		ArrayList searchResults = new ArrayList();
	        Iterator filters = null;
	        InAppBilling database = null;  
	        // This value is never read; the loop below finds the database by catalog id instead.
	        Object filterDatabase = searchView.accountsByName.get(entry.getDictionaryId());

	        // get the one database the entry is a result of
		    filters = searchView.accountsByName.keySet().iterator();
		    InAppBilling db = null;
			// Stops at the first database whose catalog id matches; if none matches, nothing
			// happens on the tap.
			while (filters.hasNext() && database == null)
			{
			    String key = (String) filters.next();
			    db = (InAppBilling) searchView.accountsByName.get(key);
			    if (db.getCatalogId() == entry.getDictionaryId())
			    	database = db;
			}
	        
			
			if (database != null)
			{
				// hierarchy needed to support catalogs with different number of levels
				EntryIndex ei = database.getDataSource().descend(entry, 0);
				// Get results
				for (int i = 0; i < ei.getSize(); i++)
					searchResults.add(ei.getEntry(i));
				
				// Update hierarchical results
				subListAdapter.setResults(searchResults);
				// Add hierarchical results
				searchView.resultsFlipper.addView(lLayout2);
				// Nested lists use this same listener so deeper levels and back entries work the
				// same way.
				subLv.setOnItemClickListener(this);

	            // Advance to the next results
	            searchView.resultsFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftin));
	            searchView.resultsFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftout));
	            // The slide left animation is set only for this forward step and switched back to
	            // slide right right after.
	            searchView.resultsFlipper.showNext();
	            
	            // Set in and out animations for going back
	            searchView.resultsFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightin));
	            searchView.resultsFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightout));
			}			
    	}
    	else
        {
            // send the selected entry to the handler
            Message msg = new Message();
            msg.obj = entry;
            handler.sendMessage(msg);
        }
    }
	
}
