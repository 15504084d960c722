/*
 * Opens the category's web page for adding or removing decks. With no network it shows a
 * no-connection dialog. On tablets the page appears in a dialog, and dismissing that dialog starts
 * an incremental deck sync through the owning DeckListLayout. Otherwise it starts WebActivity for
 * a result. The owner, activity and category fields stay package-visible because
 * DialogDismissRefreshListener reads them.
 */
package com.quanetix.android.ubca.view;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.WebActivity;
import com.quanetix.android.ubca.category.GraspCategory;

/**
 * Button click listener used to add a deck.
 *
 */
final class AddRemoveClickListener implements View.OnClickListener {

	/**
	 * The containing DeckListLayout.
	 */
	final DeckListLayout owner;
	
	/**
	 * The calling activity.
	 */
	final UBActivity activity;
	
	/**
	 * The displayed category.
	 */
	final GraspCategory category;

	/**
	 * Constructor.
	 * @param owner the containing DeckListLayout
	 * @param activity the calling activity
	 * @param category the displayed category
	 */
	AddRemoveClickListener(DeckListLayout owner, UBActivity activity, GraspCategory category) {
		this.owner = owner;
		this.activity = activity;
		this.category = category;
	}

	@Override
	public final void onClick(View v) {
		int netType = UBActivity.getNetworkType(activity);
		// A network type of -1 means no connection; any other value is treated as connected.
		if (netType == -1){
			/* no network */
			UBActivity.createNoConnectionDialog(activity).show();
		} else {
	    	if(activity.isTabletFlag()){
	    		Dialog resultDialog = new Dialog(activity);
	    		resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	   	resultDialog.setContentView(new WebPanel(activity, category.getUrl()).getLayout());
	    		resultDialog.setCanceledOnTouchOutside(true);

	    		/* refresh the deck list on return from web browser */
	    		resultDialog.setOnDismissListener(new DialogDismissRefreshListener(this));
	    		
	    	    /* setup the window */
	    		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
	    		DisplayMetrics dispMetrics = UBActivity.getDisplayMetrics(activity);
	    		// Uses the shorter screen side so the square window fits in either orientation.
	    		// For example, 800x1280 gives 800, so the dialog is a 730-pixel square.
	    		int scrWidth = Math.min(dispMetrics.widthPixels, dispMetrics.heightPixels);
	    		int w = scrWidth - 70;
	    		lp.gravity = Gravity.CENTER;
	            lp.width = w;
	            lp.height = w;
	            lp.dimAmount = 0.5f;
	            // This assignment replaces the window's existing flags rather than adding to them.
	            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

	    		resultDialog.getWindow().setAttributes(lp);
	    		
	    		resultDialog.show();
	    	} else {
	    		final Intent intent = new Intent();
	    		intent.putExtra(ExtraKey.category.name(), category);
	    		intent.setClass(activity, WebActivity.class);
	    		// Request code 0; the result goes to the activity's onActivityResult, not back to
	    		// this listener.
	    		activity.startActivityForResult(intent, 0);
	    	}
		}
	}
}
