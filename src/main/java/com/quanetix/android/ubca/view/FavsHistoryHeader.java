package com.quanetix.android.ubca.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

/**
 * Class that defines the horizontal layout containing the Favorites and
 * History titles with a marker that can be selected to
 * show the list of favorites or recently viewed items.
 */
public final class FavsHistoryHeader extends RelativeLayout {

	// True if the favorites are currently selected, else false if the
	// recently viewed items are selected.
	boolean favsSelected = true;
	
	// The size of our two padding areas on the left and right that are
	// used to place the left edge of the first icon and the right edge
	// of the other icon.
	private int leftPadding = 0, rightPadding = 0;

	// The position and size of the marker, and the size of the header.
	private int markerY, markerX, markerWidth, markerHeight, headerWidth,
		headerHeight = -1;

	// The handler that lets us animate stuff.
	private Handler animHandler;

	// Handler used to notify clients about clicks on the header.
	private Handler listenerHandler;

	// The Drawable used for animating the Favorites-History marker.
	private Drawable markerDrawable;

	// We will animate the movement of this arrow-like piece that
	// points to the currently selected favorites-history button.
	private PositionAnimator markerAnimator = null;

	// Icons and text for Favorites and History respectively.
	private ImageView favsIcon, historyIcon;

	private TextView favsText, historyText;
	
	/**
	 * Constructor that inflates the initial layout and registers the OnClickListeners.
	 * The Favorites are selected by default.
	 * 
	 * @param activity the activity that will own this header
	 * @param inflater the LayoutInflater used for inflating layout files
	 * @param parentHandler the Handler used for sending messages
	 * @param backTarget the Handler for the back button, or null
	 * @param bgResId the background resource of the header
	 */
	public FavsHistoryHeader(
		final UBActivity activity, LayoutInflater inflater, Handler parentHandler,
		final Handler backTarget, int bgResId
	)
	{
		super(activity);
		// Without this, a RelativeLayout skips its own drawing, and the marker in draw would never
		// be painted.
		this.setWillNotDraw(false);
		listenerHandler = parentHandler;

		// Inflate the favorites history header, and add it to ourselves.
		boolean isTablet = activity.isTabletFlag();
		int resId = isTablet ? R.layout.favs_history_header_rl_tab
			: R.layout.favs_history_header_ll;
		ViewGroup v = (ViewGroup) inflater.inflate(resId, null);
		v.setBackgroundResource(bgResId);
		this.addView(v, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		));

		// Locate the two layouts showing the Favorites and History icons
		// and text elements side by side, which need to respond to an
		// OnClickListener.
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.favs_header_ll);
		favsIcon = (ImageView) ll.findViewById(R.id.favs_iv);
		favsText = (TextView) ll.findViewById(R.id.favs_tv);
		String creatorid = AppSettings.getCreatorId(activity);
		// Any creator id other than "CQfd" gets the default Favorites label.
		// AppSettings.getCreatorId must not return null, or equals throws.
		int defaultFavStringRes = creatorid.equals("CQfd") ?
			R.string.favorites_cqfd : R.string.favorites_default;
		favsText.setText(defaultFavStringRes);
		ll.setOnClickListener(new FavsClickListener(this));

		ll = (LinearLayout) v.findViewById(R.id.history_header_ll);
		historyIcon = (ImageView) ll.findViewById(R.id.history_iv);
		historyText = (TextView) ll.findViewById(R.id.history_tv);
		ll.setOnClickListener(new HistoryClickListener(this));
		
		// On tablets, show the back arrow button if there is a Handler for it.
		if(isTablet)
		{
			ImageView back = (ImageView) v.findViewById(R.id.index_back_button_iv);
			if(back != null && backTarget != null)
			{
				back.setVisibility(VISIBLE);
				back.setOnClickListener(new HandlerClickListener(this, backTarget));
				// These paddings make room for the back arrow and reduce the width used to place
				// the marker.
				leftPadding = 50;
				rightPadding = 25;
				
				// Add some padding to the right side.
				v.setPadding(0, 0, 40, 0);
			}
			else if(back != null)
			{
				back.setVisibility(GONE);
			}
		}
		
		// Create our animation handler and load the bitmap into memory.
		animHandler = new Handler();
		markerDrawable = activity.getResources().getDrawable(
			R.drawable.favs_history_marker
		);
		markerWidth = markerDrawable.getIntrinsicWidth();
		markerHeight = markerDrawable.getIntrinsicHeight();
		
		// Default to selecting the Favorites panel on the left.
		headerWidth = FavsHistoryPanel.getPanelWidth(activity)
			- leftPadding - rightPadding;
		
		// On phones, the header width is the display width.
		if(!activity.isTabletFlag())
		{
			DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
			headerWidth = dm.widthPixels;
		}
		// The marker is centred at 25% of the width; for example, width 400, padding 0 and marker
		// 20 give 100 - 10 = 90.
		markerX = leftPadding + (headerWidth * 25 / 100) - markerWidth / 2;
		markerAnimator = new PositionAnimator(this, markerX);
		favsIcon.setImageResource(R.drawable.favs_highlighted);
		favsText.setTextColor(FavsHistoryPanel.highlightTextColor);
		historyIcon.setImageResource(R.drawable.history_normal);
		historyText.setTextColor(FavsHistoryPanel.defaultTextColor);
	}

	/**
	 * Sets the width of the header and moves the marker to the position
	 * of the currently selected button.
	 * 
	 * @param w the width of the panel in which this header is being
	 * displayed.
	 */
	public final void setWidth(int w) {
		headerWidth = w;
		// 75% gives the history centre; with width 400 and marker 20 that is 300 - 10 = 290.
		int destXFavs = leftPadding + (headerWidth * 25 / 100) - markerWidth / 2;
		int destXHist = leftPadding + (headerWidth * 75 / 100) - markerWidth / 2;
		// The animator is not posted here, so the move only advances through the invalidate and
		// draw loop.
		markerAnimator.setRange(markerX, favsSelected ? destXFavs : destXHist);
		invalidate();
	}
	
	/**
	 * This method must be overriden in order to add the marker bitmap
	 * on top of the region in the View that the user has selected.  It
	 * also does the animation.
	 * 
	 * @param c the canvas on which to draw the favs-history marker
	 */
	public final void draw(Canvas c) {
		// Call super.
		super.draw(c);

		// If we don't know height, find out.
		if(headerHeight == -1) {
			// The height is read once on the first draw, because getHeight is 0 before layout;
			// later size changes do not move markerY.
			headerHeight = this.getHeight();
			markerY = headerHeight - markerHeight;
		}

		// Draw the marker, and if we're still animating, request another draw.
		markerX = markerAnimator.getPosition();
		markerDrawable.setBounds(markerX, markerY, markerX + markerWidth, markerY
			+ markerHeight);
		markerDrawable.draw(c);
		// Requesting another frame only while the animator is running keeps draw from looping once
		// the marker has stopped.
		if(markerAnimator.isRunning()) {
			invalidate();
		}
	}
	
	/**
	 * Method called when the favs button is clicked, and changes the text
	 * and icons to indicate that the favorites button is selected.  It
	 * also lets the client know that the Favorites button has been
	 * clicked.
	 */
	public final void selectFavs() {
		
		// Run an animation to flop the marker over to the favorites
		// position, then update the icons.
		animHandler.removeCallbacks(markerAnimator);
		markerAnimator.setRange(
			markerX,
			leftPadding + (headerWidth * 25 / 100 - markerWidth / 2)
		);
		animHandler.post(markerAnimator);
		favsIcon.setImageResource(R.drawable.favs_highlighted);
		favsText.setTextColor(FavsHistoryPanel.highlightTextColor);
		historyIcon.setImageResource(R.drawable.history_normal);
		historyText.setTextColor(FavsHistoryPanel.defaultTextColor);

		// Send a message to the client that the Favorites have been selected.
		if(listenerHandler != null) {
			Message m = new Message();
			// arg1 is 1 for Favorites and 2 for History, and the client tells the two selections
			// apart by it.
			m.arg1 = 1;
			listenerHandler.sendMessage(m);
		}
		
		// Update the local flag.
		favsSelected = true;
	}
	
	/**
	 * Method called when the history button is clicked, and changes the
	 * text and icons to indicate that the history button is selected.
	 * It also lets the client know that the History button has been
	 * clicked.
	 */
	public final void selectHistory() {
		
		// Run an animation to flop the marker over to the history
		// position, then update the icons.
		animHandler.removeCallbacks(markerAnimator);
		markerAnimator.setRange(
			markerX,
			leftPadding + (headerWidth * 75 / 100 - markerWidth / 2)
		);
		animHandler.post(markerAnimator);
		favsIcon.setImageResource(R.drawable.favs_normal);
		favsText.setTextColor(FavsHistoryPanel.defaultTextColor);
		historyIcon.setImageResource(R.drawable.history_highlighted);
		historyText.setTextColor(FavsHistoryPanel.highlightTextColor);
		
		// Send a message to the client that the History page has been selected.
		if(listenerHandler != null) {
			Message m = new Message();
			m.arg1 = 2;
			listenerHandler.sendMessage(m);
		}
		
		// Update the local flag.
		favsSelected = false;
	}

}
