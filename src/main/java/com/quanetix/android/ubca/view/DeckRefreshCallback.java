package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.CardBox;

/**
 * Handler for deck refresh thread.
 *
 */
final class DeckRefreshCallback implements Handler.Callback {

	/**
	 * The containing DeckListLayout.
	 */
	private DeckListLayout owner;
	
	/**
	 * The calling activity.
	 */
	private UBActivity activity;
	
	/**
	 * The displayed category.
	 */
	private GraspCategory category;
	
	/**
	 * Constructor.
	 * @param owner the containing DeckListLayout
	 * @param activity the calling activity
	 * @param category the displayed category
	 */
	DeckRefreshCallback(DeckListLayout owner, UBActivity activity, GraspCategory category){
		this.owner = owner;
		this.activity = activity;
		this.category = category;
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		// Runs on the thread that created the handler, once the waiter sees the updating flag
		// cleared.
		final RelativeLayout wheelLayout = (RelativeLayout)owner.findViewById(R.id.progress_wheel_rl);
		final ListView lv = (ListView)owner.findViewById(R.id.decks_lv);
		final TextView tv = (TextView)owner.findViewById(R.id.no_decks_tv);
		final Button b = (Button)owner.findViewById(R.id.add_remove_b);

		wheelLayout.setVisibility(View.GONE);
		b.setVisibility(View.VISIBLE);
		
		/* make sure deck data is complete and accurate (new cards) */
		CardBox.syncWithDecks(activity, category);

		/* tell the adapter to restart the deck list */
		owner.adapter.init();
		/* notify the adapter that the deck list changed */
		owner.adapter.notifyDataSetInvalidated();
		/* check for 0 decks */
		int cnt = owner.adapter.getDeckCount();
		if (cnt > 0){
			lv.setVisibility(View.VISIBLE);
    		tv.setVisibility(View.GONE);
		} else {
	    	lv.setVisibility(View.GONE);
	    	tv.setVisibility(View.VISIBLE);
		}
		// Returning false also lets the Handler's own handleMessage run.
		return false;
	}
}
