package com.quanetix.android.ubca;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quanetix.android.ubca.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Activity that shows the search view and its results.
 * 
 * Layout is <code>R.layout.search_view_ll</code>.
 * 
 */
public class SearchActivity extends UBActivity {
	
	/* member variables */
	private SearchView searchLayout;
	private boolean fromWidget = false;
	/* set when we were started for a record */
	boolean hasRecord = false;
	
	/**
	 * Results of searches run by the search layout arrive on this handler.
	 */
	private Handler resultHandler = new Handler(new SearchResultHandler2(this));
	
	/**
	 * Handles the results of voice recognition; other results go to the
	 * parent class unless they ask for a search.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // 15589 is the request code used here for voice recognition. Only the first, best-ranked
        // match is used.
        if (requestCode == 15589 && resultCode == RESULT_OK) {
            ArrayList<String> voiceResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (voiceResults != null) {
                if (voiceResults.size() > 0) {
                    // From the widget the spoken text is searched straight away; otherwise it is
                    // only put in the search box for the user to edit.
                    if (fromWidget) {
                        searchLayout.searchForFirst(voiceResults.get(0));
                    }
                    else {
        	            EditText searchET = (EditText)findViewById(R.id.search_et);
            	        searchET.setText(voiceResults.get(0));
            	    }
            	}
            }
        }
		else {
			Bundle extras = null;
			
			if (data != null)
				extras = data.getExtras();		
			
			// Results asking for a search are consumed here, so the parent never handles them.
			if (extras == null || extras.getString(ExtraKey.goto_search.name()) == null)
				super.onActivityResult(requestCode, resultCode, data);
		}
	}        
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater factory = getLayoutInflater();
        
        LinearLayout searchLL = (LinearLayout)factory.inflate(R.layout.search_view_ll, null);

        /* if we can't support voice then hide the voice button */
        ImageButton voiceB = (ImageButton)searchLL.findViewById(R.id.voice_search_ib);
        Intent checkIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(checkIntent, 0);
        // The voice button is shown only when some activity can handle speech recognition.
        voiceB.setVisibility(activities.size() != 0 ? View.VISIBLE : View.GONE);
        
        LinearLayout filterLL = (LinearLayout)factory.inflate(R.layout.search_filter_ll, null);

        searchLayout = new SearchView(this, searchLL, filterLL, null, resultHandler, false);
        
        // Requested before setContentView, which is the point after which window features can no
        // longer be asked for.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(searchLayout);

        Bundle extras = getIntent().getExtras();         
		if (extras != null) {
			fromWidget = extras.getBoolean(ExtraKey.widget_search.name());
			// Only whether a record string is present matters, not its value.
			hasRecord = extras.getString(ExtraKey.record.name()) != null ? true : false;
		}
		
		// A widget launch goes straight to voice input when it is available.
		if (fromWidget && voiceB.getVisibility() == View.VISIBLE)
			voiceB.performClick();						

        EditText searchET = (EditText)findViewById(R.id.search_et);
        searchET.requestFocus();
    }


	/**
	 * When the back key is pressed while results are showing we hide them;
	 * otherwise the key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean isHandled = false;
	    
	    // Back first hides the results and only then leaves the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK && searchLayout.isShowingResults()) {
			searchLayout.setResultsVisible(false);
			isHandled = true;
	    }
	    else
	        isHandled = super.onKeyDown(keyCode, event);
	    
	    return isHandled;
	}
    	
	/**
	 * Deliberately empty, and super is not called, so no view state is saved or restored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/* no state is saved */
	}
}
