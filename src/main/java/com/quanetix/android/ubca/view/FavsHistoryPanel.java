package com.quanetix.android.ubca.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.PersistentRecordListModel;
import com.quanetix.android.ubca.record.HistoryRecordStore;
import com.quanetix.android.ubca.record.RecordList;
import com.quanetix.android.ubca.record.RecordListAdapter;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.HashMap;

/**
 * The panel that shows the user's favorites and history lists, flipping
 * between the two pages.
 */
public abstract class FavsHistoryPanel
{
    /**
     * Grey for idle 'view all' text; highlightTextColor (blue) is used while pressed.
     */
    protected static final int defaultTextColor = Color.argb( 255, 121, 122, 123 );
    protected static final int highlightTextColor = Color.argb( 255, 2, 115, 211 );

	/**
	 * Keyed by PanelAction; values are cast to Handler, and a missing key yields null.
	 */
	protected HashMap handlers;

	private ViewFlipper pageFlipper;

	protected RelativeLayout historyPage = null;
	protected RelativeLayout favoritesPage = null;

	FavsHistoryHeader headerController = null;

	RecordListAdapter favoritesAdapter = null;
	PersistentRecordListModel historyAdapter = null;

	/**
	 * Set true on every touch of a list; a history item click is handled only while this is true.
	 */
	boolean swiping = false;

	private RecordList favoritesStore;
	protected HistoryRecordStore historyStore;
	/**
	 * Tracks which page is shown so the flip animations slide the right way.
	 */
	private boolean showingFirstPage = true;
	

    /**
     * Constructor.
     * @param activity The activity (used to make views).
     * @param linearLayout The layout the panel is placed in.
     * @param handlers The handlers for record clicks, etc.
	 * @param headerBgId The id of the background image for the header view.
     * @param bodyBgId The id of the background image for the body of the panel.
	 * @param footerBgId The id of the background image to use for the footer 
     *                   bar.
     */
    public FavsHistoryPanel( UBActivity activity, 
                             RelativeLayout linearLayout,
                             HashMap handlers,
                             int headerBgId, int bodyBgId, int footerBgId )
    {

		LayoutInflater inflater = activity.getLayoutInflater();

		this.handlers = handlers;

		Handler panelFlipHandler = new Handler(
                new PanelFlipCallback( this, activity ) );


		// Only a ClearHistoryLayout header gets the exit handler; every other panel gets null.
		Handler exitHandler = ( this instanceof ClearHistoryLayout )
				                         ? (Handler) handlers.get( PanelAction.exit )
				                         : null;
	    headerController = new FavsHistoryHeader( activity, 
	    		inflater, 
	    		panelFlipHandler, 
	    		exitHandler,
	    		headerBgId );

		pageFlipper = new ViewFlipper( activity );

		// The left 'favorites' page.
		favoritesPage = (RelativeLayout) inflater.inflate( 
				R.layout.favs_history_body_rl, null );
		
		RelativeLayout listRL = 
			(RelativeLayout) favoritesPage.findViewById( R.id.list_rl );
		// -1 means no body background; the inflated layout's own background stays.
		if( bodyBgId != -1 )
		{
			listRL.setBackgroundResource( bodyBgId );
		}
		
		RelativeLayout buttonsRL = 
			(RelativeLayout) favoritesPage.findViewById(
					R.id.bottom_buttons_rl );
		if( footerBgId != -1 )
		{
			buttonsRL.setBackgroundResource( footerBgId );
		}

		// Favorites goes in first, as child 0, so showNext reaches history and showPrevious
		// returns to favorites.
		pageFlipper.addView( favoritesPage, new RelativeLayout.LayoutParams( 
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ) );
		
		// The right 'history' page.
		historyPage = (RelativeLayout) inflater.inflate( 
				R.layout.favs_history_body_rl, null );

		listRL = 
			(RelativeLayout) historyPage.findViewById( R.id.list_rl );
		if( bodyBgId != -1 )
		{
			listRL.setBackgroundResource( bodyBgId );
		}
		
		buttonsRL = (RelativeLayout) historyPage.findViewById(  
				R.id.bottom_buttons_rl );
		if( footerBgId != -1 )
		{
			buttonsRL.setBackgroundResource( footerBgId );
		}

		pageFlipper.addView( historyPage, new RelativeLayout.LayoutParams( 
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT ) );
		
		RelativeLayout favsAndHistoryRL = (RelativeLayout) inflater.inflate( 
				R.layout.favs_history_rl, null );

		FrameLayout favsAndHistoryHeaderFL = (FrameLayout) favsAndHistoryRL.findViewById( 
		        R.id.favs_and_history_header_fl );
		favsAndHistoryHeaderFL.addView( headerController, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );

		FrameLayout favsAndHistoryFL = (FrameLayout) favsAndHistoryRL.findViewById(
		        R.id.favs_and_history_fl );
		favsAndHistoryFL.addView( pageFlipper, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );

		// Anything already in the host layout is replaced by this panel.
		linearLayout.removeAllViews();
		linearLayout.addView( favsAndHistoryRL );
	
	}

	private void setupGestures( UBActivity activity, ListView lv, boolean isUpper )
	{
		DisplayMetrics dm = UBActivity.getDisplayMetrics( activity );
		// Shifting left by one doubles the value: at 160 dpi the vertical limit is 320 pixels, and
		// the velocity threshold is the same.
		int gestureDistance = dm.densityDpi << 1;
		
		int panelWidth = FavsHistoryPanel.getPanelWidth( activity );
		// A swipe must cover a quarter of the panel width, e.g. 120 pixels on a 480-pixel-wide
		// panel.
		int gestureSwipeDistance = panelWidth / 4; 
		int gestureVelocityThreshold = dm.densityDpi << 1;

		PanelSwipeListener panelSwipeListener = 
			new PanelSwipeListener( this, gestureDistance, isUpper,
					gestureSwipeDistance, 
					gestureVelocityThreshold );
		
		final GestureDetector gestureDetector = new GestureDetector( 
				panelSwipeListener );

		lv.setOnTouchListener( new PanelTouchListener( this, gestureDetector ) );
	}

	/**
	 * Sets the animation styles for the flipping of the panels.
	 * e.g., if the user is looking at the favorites list, going to the history 
	 * page should be a leftslide of the panel. 
	 * @param context The context used to load the animations.
	 */
	private void updateFlipAnimations( Context context )
	{
		// From favorites the next flip moves left to history; from history it slides right.
		if( showingFirstPage )
		{
		    pageFlipper.setInAnimation( AnimationUtils.loadAnimation( 
		    		context, R.anim.slideleftin) );
		    pageFlipper.setOutAnimation( AnimationUtils.loadAnimation(
		    		context, R.anim.slideleftout ) );
		} else
		{
		    pageFlipper.setInAnimation( AnimationUtils.loadAnimation(
		    		context, R.anim.sliderightin ) );
		    pageFlipper.setOutAnimation( AnimationUtils.loadAnimation(
		    		context, R.anim.sliderightout ) );
		}
	}
	
	
	/**
	 * @param activity The activity.
	 * @return The width of a panel: a multiple of the screen density on 
	 *         tablets, else the screen width.
	 */
	public static int getPanelWidth( UBActivity activity )
	{
		DisplayMetrics dm = UBActivity.getDisplayMetrics( activity );
		int panelWidth = dm.widthPixels;
		if( activity.isTabletFlag() ) 
		{
			// On tablets the width follows density, not screen size: at 160 dpi it is
			// (int)(1.9357*160) = 309 pixels.
			panelWidth = (int)( 1.9357 * (float) dm.densityDpi );
		}
		return panelWidth;
	}
	
	/**
	 * Shows the favorites and history lists.
     * @param activity The UB activity.
     * @param switchTo Whether to switch to 'favorites' or 'history'
	 * @param useActivity Whether to refresh the existing adapters instead of
	 *                    building new ones.
     */
    public void showContent( UBActivity activity, 
    						 PanelListType switchTo, 
    						 boolean useActivity )
    {
		// The creator id picks the heading string; any other id gets the default heading.
		String noFavsHeading = 
			activity.getString( 
				AppSettings.getCreatorId( 
					activity).equals( "CQfd") 
							? R.string.no_favs_heading_cqfd
							: R.string.no_favs_heading_default );
		String noFavsBody = 
			activity.getString( activity.isTabletFlag()
					                    ? R.string.no_favs_body_tab
					                    : R.string.no_favs_body_nontab );

		String noHisHeading = activity.getString( R.string.no_history_heading );
		String noHisBody = activity.getString( R.string.no_history_body );
		
		LinearLayout ll = 
			(LinearLayout) favoritesPage.findViewById(  R.id.no_content_ll );
		TextView noHisFavHeadingTV = 
			(TextView) favoritesPage.findViewById( R.id.no_content_heading_tv );
		TextView noHisFavBodyTV = 
			(TextView) favoritesPage.findViewById( R.id.no_content_body_tv );
		
		favoritesStore = new RecordList( activity ); 
		// The 'no content' notice shows only when the store is empty, and is hidden otherwise.
		ll.setVisibility( (favoritesStore.size() <= 0) 
				                   ? View.VISIBLE 
				                   : View.GONE );

		// Html.fromHtml(...).toString() keeps the plain text and drops any markup styling.
		noHisFavHeadingTV.setText( Html.fromHtml( noFavsHeading ).toString() );
		noHisFavBodyTV.setText( Html.fromHtml( noFavsBody ).toString() );
		
		ll = (LinearLayout) historyPage.findViewById(  R.id.no_content_ll );
		noHisFavHeadingTV = 
			(TextView) historyPage.findViewById( R.id.no_content_heading_tv );
		noHisFavBodyTV = 
			(TextView) historyPage.findViewById( R.id.no_content_body_tv );

		historyStore = new HistoryRecordStore( activity );
		ll.setVisibility( (historyStore.size() <= 0) 
				                    ? View.VISIBLE 
				                    : View.GONE );

		noHisFavHeadingTV.setText( Html.fromHtml( noHisHeading ).toString() );
		noHisFavBodyTV.setText( Html.fromHtml( noHisBody ).toString() );

		// This refresh path needs adapters from an earlier full build; historyAdapter is assumed
		// set whenever favoritesAdapter is.
		if( useActivity 
				&& favoritesAdapter != null )
		{
			favoritesAdapter.refresh();
			favoritesAdapter.notifyDataSetInvalidated();
			historyAdapter.reload();
			historyAdapter.notifyDataSetInvalidated();			
		} else {
		
		// Hook up the favorites and history lists to their adapters.
		ListView lv = (ListView) favoritesPage.findViewById(  R.id.records_lv );
		ListView lv2 = (ListView) historyPage.findViewById(  R.id.records_lv );

		favoritesAdapter = new RecordListAdapter( activity, favoritesStore );
		historyAdapter = new PersistentRecordListModel( activity, historyStore );
	
		RecordListAdapter favoritesAdapter2 = favoritesAdapter;

		// Favorites routes records and medline items to separate handlers; history uses only
		// rec_click.
		Handler rc = (Handler)handlers.get( PanelAction.rec_click );
		Handler me = (Handler)handlers.get( PanelAction.medline_click );
		lv.setAdapter( favoritesAdapter2 );
        AdapterView.OnItemClickListener favoritesClick = 
			new FavoritesItemClickListener( this, favoritesAdapter2,
					rc, me );
		lv.setOnItemClickListener( favoritesClick );
			
		// true marks the favorites list, so only a right-to-left swipe on it counts.
		setupGestures( activity, lv, true );

		// Hook in the history list logic with the history adapter.
		
		PersistentRecordListModel historyAdapter2 = historyAdapter;
		Handler unselectHandler = new Handler( new ResetSelectionCallback( this ) );
		Handler refreshFavoritesHandler = 
			new Handler( new RefreshFavoritesCallback( this ) );
		Handler recClick = (Handler)handlers.get( PanelAction.rec_click );
		lv2.setAdapter(  historyAdapter2 );

        AdapterView.OnItemClickListener historyClick = 
			new HistoryItemClickListener( this,
                    historyAdapter2, recClick, activity,
                    refreshFavoritesHandler );
		lv2.setOnItemClickListener( historyClick );

		setupGestures( activity, lv2, false );

		// Runs only on a full build, matching the flip direction to showingFirstPage.
		updateFlipAnimations( activity );
		}

		// A null switchTo or favorites leaves the current page alone.
		if( switchTo != null
				&& switchTo == PanelListType.history )
		{
			headerController.selectHistory();
		}
    }
    
    /**
     * Flips the page back to the 'favorites' page of the panel.
     * @param context The app's context.
     */
    public final void showPrevious( Context context )
    {
        pageFlipper.showPrevious();
		// The flag must be set before updateFlipAnimations, which reads it.
		showingFirstPage = true;
		updateFlipAnimations( context );
    }

    /**
     * Flips the page to the next 'page' in the favorites/history panel.
     * @param context The view's context.
     */
    public final void showNext( Context context )
    {
        pageFlipper.showNext();
		showingFirstPage = false;
		updateFlipAnimations( context );
    }

    /**
     * Updates the header to the current panel width.
     */
	public final void updateHeaderWidth( UBActivity activity )
	{
		headerController.setWidth( 
				FavsHistoryPanel.getPanelWidth( activity ) );
	}

}
