package com.quanetix.android.ubca.view;

import android.os.Handler;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

/**
 * Thread to listen for the deck update to complete.
 *
 */
final class DeckUpdateWaiter implements Runnable {

	/**
	 * The containing UBActivity.
	 */
	private UBActivity activity;
	
	/**
	 * Handler for deck update thread.
	 */
	private Handler handler;

	/**
	 * The containing DeckListLayout.
	 */
	private DeckListLayout owner;
	
	/**
	 * Constructor.
	 * @param owner the containing DeckListLayout
	 * @param activity the containing UBActivity
	 * @param handler handler for deck update thread
	 */
	DeckUpdateWaiter(DeckListLayout owner, UBActivity activity, Handler handler){
		this.owner = owner;
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		// While this is true, SyncDoneCallback skips its redraw, so the list is not refreshed
		// twice.
		owner.updating = true;
		// The settings are read again on each pass every 500 ms; the loop ends once the flag is
		// anything but "true" or is removed.
		while (AppSettings.getInstance(activity).getProperty("decksupdating", "false").equals("true")){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt does not end the loop; polling carries on.
				e.printStackTrace();
			}
		}
		/* inform the activity handler that the deck refresh is complete */
		handler.sendEmptyMessage(0);
		owner.updating = false;
	}
}
