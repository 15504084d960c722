package com.quanetix.android.ubca.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.SearchResultsListModel;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.HashMap;
import java.util.List;

/**
 * Flips between the search layout (first child) and, when more than one product is allowed, the
 * filter layout (second child); showNext and showPrevious rely on that order.
 */
public final class SearchView extends ViewFlipper {

	ViewFlipper resultsFlipper;
	ListView	resultsList;
	SearchResultsListModel resultAdapter;
	RelativeLayout progressBar;
	TextView messageText;
	Handler resultHandler;
	private EditText searchEditText;
	private Button filterButton;
	private ListView filterList = null;
	private boolean showingResults = false;
	String searchString = "";
	HashMap accountsByName = null;
	/**
	 * Keys are filter names shown in the list; values are the objects stored under the same name
	 * in accountsByName.
	 */
	volatile HashMap selectedFilters = new HashMap();
	boolean selectFirstOnResult;
	/**
	 * Set when the search thread is started and cleared on the UI thread by SearchResultHandler, so
	 * only one search thread runs at a time.
	 */
	boolean searching = false;
	   
    public SearchView(final UBActivity ubActivity, ViewGroup searchLayout, ViewGroup filterLayout,
    		Category category, Handler resultHandler, boolean collapseProductList) {
        super(ubActivity);
        
        filterButton = (Button) searchLayout.findViewById(R.id.search_filter_b);
        resultsList = (ListView) searchLayout.findViewById(R.id.search_lv);
        resultsFlipper = (ViewFlipper) searchLayout.findViewById(R.id.search_vf);
        messageText = (TextView) searchLayout.findViewById(R.id.search_message_tv);
        progressBar = (RelativeLayout) searchLayout.findViewById(R.id.search_prog_bar_rl);
        
        // get a handler where results can be sent
        this.resultHandler = resultHandler;
        // ListView layout and adapter
        resultAdapter = new SearchResultsListModel(ubActivity);
        resultsList.setAdapter(resultAdapter);
        
        accountsByName = new HashMap();
        // This populates the hash map with accounts.
        CategoriesDatabase.getInstance(ubActivity).collectSearchItems(ubActivity, accountsByName, AppSettings.getCreatorId(ubActivity));
        
		// When true, the filter layout is never added, filterList stays null and toggleFilter must
		// not be reached with a position above zero.
		boolean oneProduct = UBActivity.isCategoryAllowedCtx(ubActivity);
        // If there is only one product, then the filter button doesn't need to appear.
        if (oneProduct)
        	filterButton.setVisibility(ListView.GONE);
        else
        	filterButton.setOnClickListener(new ShowResultsClickListener(this));
        
        searchEditText = (EditText) searchLayout.findViewById(R.id.search_et);
        searchEditText.addTextChangedListener(new SearchTextWatcher2(this));

        // handle search result selection.
        resultsList.setOnItemClickListener(new ResultItemClickListener(this, ubActivity, resultHandler));
        
        ImageButton voiceButton = (ImageButton) searchLayout.findViewById(R.id.voice_search_ib);
        // Check to see if a recognition activity is present
        PackageManager pm = ubActivity.getPackageManager();
        List activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // Voice search is offered only when some activity can handle the speech recognition
        // intent.
        if (activities.size() != 0)
        {
            voiceButton.setVisibility(ViewGroup.VISIBLE);
        	voiceButton.setOnClickListener(new VoiceSearchClickListener(this, ubActivity));
        }
        else
        	voiceButton.setVisibility(ViewGroup.GONE);            

        
        this.addView(searchLayout);
        // only show the filter layout if there is a filter.
        if (!oneProduct)
        {
            // Filter list
            filterList = (ListView) filterLayout.findViewById(R.id.search_filter_lv);
            FilterListAdapter filterAdapter = new FilterListAdapter(this, ubActivity,
            		resultAdapter == null ? null : accountsByName.keySet());
            filterList.setAdapter(filterAdapter);
            filterList.setOnItemClickListener(new FilterItemClickListener(this, filterAdapter));
            
            Button doneButton = (Button) filterLayout.findViewById(R.id.search_filter_done_b);
            doneButton.setOnClickListener(new HideResultsClickListener(this));
            
            this.addView(filterLayout);
            
            // Called after both layouts are added so the first flip already uses the right
            // direction.
            updateAnimations(ubActivity);
        }
    }

    /**
     * Position 0 is the "All" row added by FilterListAdapter; any other position toggles that name
     * on or off.
     */
    final void toggleFilter(int pos)
    {
    	// reset all filters
        if (pos == 0)
        {
            // Remove all selected filters.
            if (selectedFilters.size() > 0)
                selectedFilters = new HashMap();
        }
        else
        {
        	// add to the list of filters
            String name = (String) filterList.getItemAtPosition(pos);
            // Tapping a selected name again removes it, so each name is either in or out, never
            // duplicated.
            HashMap updated = new HashMap(selectedFilters);
            if (updated.containsKey(name))
            	updated.remove(name);
            else
            	updated.put(name, accountsByName.get(name));
            selectedFilters = updated;
        }
    }
    
    /**
     * Set the in and out animations according to whether the results should appear from the left or right.
     */
    private void updateAnimations(Context ctx)
    {
        if (showingResults)
        {
            this.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slideleftin));
            this.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.slideleftout));
        }
        else
        {
            this.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.sliderightin));
            this.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.sliderightout));
        }
    }    

    /**
     * The background thread reads searchString on each pass, so it is assigned before the
     * searching check.
     */
    final void startSearch(String newText, boolean selectOnResult)
    {
    	// Set the term to search for globally.
    	// The search thread repeats its search until this term no longer changes.
    	searchString = newText;
        Log.i("ub", "searchString: " + searchString);
        // If already searching, the running thread will start over on the new term.
        if (!searching)
        {
            // Only the first call of a burst sets this; later calls during a running search keep
            // the earlier value.
            selectFirstOnResult = selectOnResult;
            // start the search on the background thread
            final Context ctx = this.getContext();
            // Display progress bar.
            progressBar.setVisibility(ViewGroup.VISIBLE);
            Handler resultHandler = new SearchResultHandler(this, ctx);
            searching = true;
            Runnable searchThread = new SearchRunnable(this, ctx, resultHandler);
            (new Thread(searchThread)).start();
        }
    }        

    /**
     * Show all results that match the given word.
     */
    public final void searchFor(String word)
    {
    	// set the query field
        searchEditText.setText(word);
        startSearch(word, false);
    }
    
    public final void searchForFirst(String word)
    {
        // Started before the query field is set, so the search its text watcher asks for is the
        // same running one and the first match is still selected.
        startSearch(word, true);
    	// set the query field
        searchEditText.setText(word);
    }
    
    public final boolean isShowingResults()
    {
    	return showingResults;
    }
    
    public final void clearFilters()
    {
        if (selectedFilters != null)
        	toggleFilter(0);
    }

    public final void clearSearchText()
    {
        searchEditText.setText("");
    }

    public final void setResultsVisible(boolean visible)
    {
        if (visible)
        {
            // Moving to the filter layout; the results flipper is reset to its base list so no
            // nested level is left behind.
            this.showNext();
            
            // Remove all views from the list except for the search results.
            resultsFlipper.removeAllViews();
            resultsFlipper.addView(resultsList);
        }
        else
        {
        	// just pop 'back'
            this.showPrevious();
            // redo search if results changed
            startSearch(this.searchString, false);
        }
        // Must be set before updateAnimations, which picks the slide direction from it.
        showingResults = visible;
        updateAnimations(this.getContext());
    }
 
}
