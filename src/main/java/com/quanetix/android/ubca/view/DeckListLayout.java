package com.quanetix.android.ubca.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.GraspDeckAdapter;
import com.quanetix.android.ubca.adapter.SortOrder;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.CardBox;
import com.quanetix.android.ubca.sync.DbSyncManager;
import com.quanetix.android.ubca.sync.DeckUpdateConnection;
import com.quanetix.android.ubca.sync.SyncService;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

/**
 * Display the decks for a selected ubca category.
 *
 */
public final class DeckListLayout extends RelativeLayout {
	
	/**
	 * Used to display a sorted list of the user's decks.
	 */
	GraspDeckAdapter adapter;
	
	/**
	 * The connection used by the Deck Update process (for incremental deck
	 * download).
	 */
	DeckUpdateConnection syncConnection = null;

	/**
	 * Whether there is currently a deck update in progress.
	 */
	boolean updating = false;

	/**
	 * Constructor.
	 * @param activity the calling activity
	 * @param category the displayed category
	 * @param parentHandler the handler from the parent Activity
	 * @param searchClickListener the onclick listener for the search button, or null
	 */
	public DeckListLayout(final UBActivity activity, final GraspCategory category, final Handler parentHandler, final OnClickListener searchClickListener) {
		super(activity);
    	/* inflate the xml layout */
    	final LayoutInflater inflater = activity.getLayoutInflater();
    	RelativeLayout rlayout = (RelativeLayout)inflater.inflate(R.layout.grasp_decks_layout_rl, null);
    	// Attached before the lookups below, which search this view's tree.
    	addView(rlayout);
    	
    	/* make sure deck data is complete and accurate */
    	CardBox.syncWithDecks(activity, category);
    	final String url = category.getUrl();
    	final RelativeLayout wheelLayout = (RelativeLayout)this.findViewById(R.id.progress_wheel_rl);
    	final ListView lv = (ListView)findViewById(R.id.decks_lv);
    	final TextView tv = (TextView)findViewById(R.id.no_decks_tv);
    	final Button b = (Button)findViewById(R.id.add_remove_b);
    	
    	final AppSettings appSettings = AppSettings.getInstance(activity);
    	final String deckUpdateFlag = appSettings.getProperty("decksupdating", "false");
    	
    	// The flag is a persisted setting, so an update begun earlier still shows the wheel when
    	// the layout is recreated.
    	if (deckUpdateFlag.equals("true")){
    		/* ensure deck update progress wheel is set */
    		wheelLayout.setVisibility(View.VISIBLE);
        	lv.setVisibility(View.GONE);
        	tv.setVisibility(View.GONE);
        	b.setVisibility(View.GONE);
        	
    		/* start thread to listen for deck update indicator */
    		final Handler deckRefreshHandler = new Handler(new DeckRefreshCallback(this, activity, category));
    	   	// The waiter polls the flag off the UI thread and posts to a handler created here, so
    	   	// the refresh runs on this thread.
    	   	new Thread(new DeckUpdateWaiter(this, activity, deckRefreshHandler)).start();
    	} else {
    		wheelLayout.setVisibility(View.GONE);
    		/* is there a URL (for adding decks) ? */
    		b.setVisibility((url != null && url.length() > 0 ? View.VISIBLE : View.GONE));
    	}
    	b.setOnClickListener(new AddRemoveClickListener(this, activity, category));
    	
    	final Button searchButton = (Button)this.findViewById(R.id.search_b);
    	if (activity.isTabletFlag()){
    		/* don't show the search button on tablets */
    		searchButton.setVisibility(View.GONE);
    	} else {
    		/* if there is a search click listener for the search button, show it */
    		if (searchClickListener != null){
    	    	searchButton.setVisibility(View.VISIBLE);
    	    	searchButton.setOnClickListener(searchClickListener);
    		}
    	}
    	// The adapter must exist before the list is shown and before the sort buttons read its
    	// order.
    	adapter = new GraspDeckAdapter(activity, category, CardBox.getSortOrder(activity));
    	int count = adapter.getDeckCount();
    	if (count > 0){
    		lv.setVisibility(View.VISIBLE);
        	tv.setVisibility(View.GONE);
    	} else {
    		lv.setVisibility(View.GONE);
        	tv.setVisibility(View.VISIBLE);
    	}
    	lv.setAdapter(adapter);
    	lv.setOnItemClickListener(new DeckItemClickListener(this, parentHandler, activity));
    	
    	RadioGroup rg = (RadioGroup)findViewById(R.id.sort_buttons_rg);
    	SortOrder sortOrder = adapter.getSortOrder();
    	int id = -1;
    	switch (sortOrder){
    	case creator:
    		id = R.id.sort_by_creator_b;
    		break;
    	case progress:
    		id = R.id.sort_by_percent_complete_b;
    		break;
    	default:
    		id = R.id.sort_by_title_b;
    	}
    	// Checked before the listener is attached, so setting the initial selection does not
    	// trigger a re-sort.
    	rg.check(id);
    	rg.setOnCheckedChangeListener(new SortOrderListener(this));
	}

	/**
	 * Start incremental deck download.
	 * @param activity the calling activity
	 * @param category the displayed category
	 */
	public final void startDeckSync(final UBActivity activity, final GraspCategory category) {
		int netType = UBActivity.getNetworkType(activity);
		if (netType != -1){
			final AppSettings appSettings = AppSettings.getInstance(activity);
			final String baseUrl = appSettings.getBaseUrl(activity);
			final String activationKey = appSettings.getActivationKey();
			
			/* check server for new decks */
			final String url = DbSyncManager.buildSyncUrl(baseUrl, activationKey);
			// The read runs on a worker thread; the calling thread waits until it finishes.
			String response = HttpUtil.readUrlOnWorkerThread(url);
			
			if (response.length() > 0) {
				// Only a response starting with "OK" starts a sync; an empty or other response
				// leaves the view unchanged.
				if (response.startsWith("OK")){
					/* update the settings file to indicate that decks are updating */
					appSettings.setProperty("decksupdating", "true");
					appSettings.save(activity);
					/* display progress wheel */
	    			final RelativeLayout wheelLayout = (RelativeLayout)this.findViewById(R.id.progress_wheel_rl);
	    			final ListView lv = (ListView)findViewById(R.id.decks_lv);
	    			final TextView tv = (TextView)findViewById(R.id.no_decks_tv);
	    			final Button b = (Button)findViewById(R.id.add_remove_b);
	    			wheelLayout.setVisibility(View.VISIBLE);
	    	    	lv.setVisibility(View.GONE);
	    	    	tv.setVisibility(View.GONE);
	    	    	b.setVisibility(View.GONE);
	    		
	    			/* start the SyncService */
	    			final Intent serviceIntent = new Intent(activity, SyncService.class);
	    			activity.startService(serviceIntent);
	    	    	
	    			/* bind to sync service */
	    			final Handler syncDoneHandler = new Handler(new SyncDoneCallback(this, activity, category));
	    			final Messenger messenger = new Messenger(new SyncMessageHandler(this, activity, syncDoneHandler));
	    			syncConnection = new DeckUpdateConnection(messenger, baseUrl, activationKey, AppSettings.getCreatorId(activity));
	    			// Binding uses the application context and flag 0, so the bind does not create
	    			// the service; it was started just above. SyncMessageHandler unbinds when the
	    			// sync finishes.
	    			activity.getApplicationContext().bindService(new Intent(activity, SyncService.class), syncConnection, 0);
				}
			}
		}
	}

	/**
	 * Reloads this deck in the deck adapter.
	 * @param deckId the id of the deck
	 */
	public final void loadDeck(final int deckId) {
		adapter.loadDeck(deckId);
	}
}
