package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

import java.util.HashMap;

/**
 * Implementation of FavsHistoryPanel that adds the ability to clear the
 * history list, and respond to long clicks on individual items in the ListView.
 */
public final class ClearHistoryLayout extends FavsHistoryPanel {

	// The Button that clears all of the recently viewed items when clicked.
	private Button clearButton = null;
	
	/**
	 * Constructor that calls the super constructor, and that's all.
	 * 
	 * @param activity the activity that owns this panel
	 * @param parentRL the parent layout of the panel
	 * @param handlers a Map containing all of the handlers that respond to events
	 *		from clicking on things in this View
	 */
	public ClearHistoryLayout(UBActivity activity, RelativeLayout parentRL, HashMap handlers)
	{
	 	// The -1 arguments are passed through to FavsHistoryPanel unchanged; their meaning is set
	 	// in that constructor.
	 	super(
	 		activity, parentRL, handlers, R.drawable.bg_white_to_gray_gradient,
	 		-1, -1
	 	);
	}
	
	/**
	 * Refreshes the showing of the content in this panel.
	 * 
	 * @param activity the activity that will own this panel
	 * @param panelListType indicates what list type this View should show
	 */
	public final void refresh(UBActivity activity, PanelListType panelListType) {
		// The refresh passes userAction false to the super class.
		showContent(activity, panelListType, false);
	}

	/**
	 * Shows the content of the panel, then registers the long click listener
	 * on the favorites list, removes the bottom buttons of the favorites page
	 * and adds a Clear History button to the history page.
	 * 
	 * @param activity the activity that will own this panel
	 * @param panelListType indicates what list type this View should show
	 * @param userAction passed on to the super class
	 */
	public void showContent(UBActivity activity, PanelListType panelListType,
		boolean userAction)
	{
		// Runs first because the changes below work on pages that the super call fills in.
		super.showContent(activity, panelListType, userAction);

		// Create the OnItemLongClickListener for responding to events
		// associated with trying to long click on a ListView item, and
		// ensure that it's registered.
		ListView lv = (ListView) favoritesPage.findViewById(R.id.records_lv);
		lv.setOnItemLongClickListener(new RecordLongClickListener(this));
		
		// Get rid of the buttons at the bottom of the Favorites page.
		RelativeLayout rl = (RelativeLayout) favoritesPage
			.findViewById(R.id.bottom_buttons_rl);
		rl.removeAllViews();
		rl.setVisibility(View.GONE);

		// Add our Clear button to the bottom of the history page
		rl = (RelativeLayout) historyPage.findViewById(R.id.bottom_buttons_rl);
		// Clearing first stops a second Clear button from being added each time showContent runs.
		rl.removeAllViews();
		rl.setGravity(Gravity.LEFT);

		// Reads the history size once; the button stays enabled, or disabled, until showContent
		// runs again.
		boolean historyExists = historyStore.size() > 0;
		clearButton = new Button(activity);
		clearButton.setText(activity.getString(R.string.clear_history));
		clearButton.setBackgroundResource(R.drawable.btn_states_red);
		clearButton.setEnabled(historyExists);
		clearButton.setTextColor(historyExists ? Color.WHITE : Color.GRAY);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		rl.addView(clearButton, rlp);
		// If no clear_history handler is registered, h is null and clicking the button throws
		// NullPointerException in ClearHistoryClickListener.
		Handler h = (Handler) handlers.get(PanelAction.clear_history);
		clearButton.setOnClickListener(new ClearHistoryClickListener(this, h));
	}
}
