/*
 * Builds the favorites/history panel through the superclass, then on every showContent call adds a
 * 'view all' text button under each list that has entries and styles both list dividers. Each
 * button gets its own Handler, whose callback posts a PanelListType to the shared view_all
 * handler, and that Handler is given to both the button's click listener and its touch listener.
 */
package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.HistoryRecordStore;
import com.quanetix.android.ubca.record.RecordList;

import java.util.HashMap;

/**
 * This is the view that shows saved records.
 */
public final class FavoritesView extends FavsHistoryPanel
{

    /**
     * Constructor.  Creates views, sets layout values.
     * 
     * @param activty The activity.
     * @param linearLayout The layout the panel is placed in.
     * @param handlers The handlers for the various user actions.
     */
    public FavoritesView( UBActivity activty, RelativeLayout linearLayout,
                          final HashMap handlers )
    {
        super( activty,
               linearLayout,
               handlers,
               R.drawable.bg_favs_history_header,
               R.drawable.bg_favs_history_body,
               R.drawable.bg_favs_history_footer );
    }

    
    /**
     * Shows the favorites and history lists.
     */
    public final void load( UBActivity activity, PanelListType switchTo )
    {
        // switchTo is dropped in favour of null, so load never selects the history page, and false
        // makes the superclass build new adapters instead of refreshing the old ones.
        showContent( activity, null, false );
    }

    /**
     * Shows the lists and adds a 'view all' button under each non-empty one.
     */
    @Override
    public final void showContent( UBActivity activity, 
                                   PanelListType switchTo, 
                                   boolean firstView )
    {
        // The superclass fills both pages, their adapters and their no-content messages, and may
        // select history; the buttons are added after that.
        super.showContent( activity, switchTo, firstView );
        // Both buttons share this one handler, and their callbacks tell them apart by msg.obj,
        // favorites or history.
        Handler viewAllHandler = (Handler) handlers.get( PanelAction.view_all );

        RelativeLayout bottomControlHolderRL = 
            (RelativeLayout) favoritesPage.findViewById(
                                                    R.id.bottom_buttons_rl );
        // Clearing first stops repeated showContent calls from stacking buttons, and it runs even
        // when the list is empty, so a list that became empty loses its button.
        bottomControlHolderRL.removeAllViews();

        // A new RecordList is read on each call so the count matches the stored favorites now; a
        // size of 0 skips the button.
        RecordList favoritesStore = new RecordList( activity );
        if( favoritesStore.size() > 0 )
        {
            bottomControlHolderRL.setGravity( Gravity.RIGHT );
    
            // View All.
            TextView viewAllFavs = (TextView) activity.getLayoutInflater().
                    inflate( R.layout.favs_history_button_tv, null );
            viewAllFavs.setTextColor( FavsHistoryPanel.defaultTextColor );
            viewAllFavs.setText( R.string.view_all );
    
            // The button is 25 pixels high, with a 10 pixel gap from the right edge.
            RelativeLayout.LayoutParams lp = 
                new RelativeLayout.LayoutParams( 
                                  ViewGroup.LayoutParams.WRAP_CONTENT, 25 );
            lp.rightMargin = 10;
            bottomControlHolderRL.addView( viewAllFavs, lp );
    
            Handler viewAllClickHandler = new Handler( 
                        new FavoritesMessageCallback( this, viewAllHandler ) );
            viewAllFavs.setOnClickListener(
                    new ViewAllClickListener( this, viewAllClickHandler ) );
            viewAllFavs.setOnTouchListener(
                    new TextColorTouchListener( viewAllClickHandler ) );
        }
        ListView lv = (ListView) favoritesPage.findViewById(R.id.records_lv);
        // An opaque light gray divider, 1 pixel high, is set whether or not the list has entries.
        lv.setDivider( new ColorDrawable( Color.argb( 255, 192, 192, 192 ) ) );
        lv.setDividerHeight( 1 );

        RelativeLayout bottomControlHolderRL2 = 
            (RelativeLayout) historyPage.findViewById(
                                                R.id.bottom_buttons_rl );
        bottomControlHolderRL2.removeAllViews();

        // History mirrors the favorites steps, but HistoryMessageCallback posts
        // PanelListType.history instead.
        HistoryRecordStore historyStore = new HistoryRecordStore( activity );
        if( historyStore.size() > 0 )
        {
            bottomControlHolderRL2.setGravity( Gravity.RIGHT );
    
            // View All.
            TextView viewAllHistory = (TextView) activity.getLayoutInflater().
                    inflate( R.layout.favs_history_button_tv, null );
            viewAllHistory.setTextColor( FavsHistoryPanel.defaultTextColor );
            viewAllHistory.setText( R.string.view_all );
    
            RelativeLayout.LayoutParams lp = 
                new RelativeLayout.LayoutParams( 
                                ViewGroup.LayoutParams.WRAP_CONTENT, 25 );
            lp.rightMargin = 10;
            bottomControlHolderRL2.addView( viewAllHistory, lp );
    
            Handler viewAllHistoryClickHandler = new Handler(
                        new HistoryMessageCallback( this, viewAllHandler ) );
            viewAllHistory.setOnClickListener(
                    new ViewAllHistoryClickListener( 
                                     this, viewAllHistoryClickHandler ) );
            viewAllHistory.setOnTouchListener(
                new TextColorTouchListener( viewAllHistoryClickHandler ) );
        }
        lv = (ListView) historyPage.findViewById(  R.id.records_lv  );
        lv.setDivider( new ColorDrawable( Color.argb( 255, 192, 192, 192 ) ) );
        lv.setDividerHeight( 1 );
    }

}
