/*
 * Lists flashcard decks for one flashcard category beneath a banner row at position 0. init loads
 * decks into the decks map and the deckIds vector, then sorts deckIds with DeckSortComparator.
 * That comparator reads decks and sortOrder directly, which is why those two fields are
 * package-visible. List position p shows the deck whose id is at deckIds index p-1.
 * selectedPosition uses list positions, with -1 for no selection.
 */
package com.quanetix.android.ubca.adapter;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.Deck;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class GraspDeckAdapter extends ListAdapterBase {

	private UBActivity activity;
    private GraspCategory category;
 	private int selectedPosition;
	/**
	 * Maps Integer deck id to Deck; deckIds gives their display order.
	 */
	HashMap decks = new HashMap();
    private Vector deckIds = new Vector();
   
	SortOrder sortOrder;

    private static final int grayColor = Color.rgb(84,84,84);
    private static final int blueColor = Color.rgb(0,102,192);
    	
	/**
	 * @param a parent activity
	 */
	public GraspDeckAdapter(UBActivity a, GraspCategory cat, SortOrder sortOrder) {
		activity = a;
    	this.category = cat;
    	this.sortOrder = sortOrder;
		init();
	}

	public final void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
		// Persists the ordinal to the sort_order table of cardbox.db, updating every row. SQL
		// errors are ignored and the database is always closed. deckIds is not re-sorted here; the
		// new order takes effect on the next init.
		SQLiteDatabase sdb = SQLiteDatabase.openOrCreateDatabase(new File(UBActivity.getBaseDataDir(activity) + "cardbox.db"), null);
		try {
			ContentValues cv = new ContentValues();
			// Stored as an ordinal, so reordering SortOrder constants changes the meaning of saved
			// values.
			cv.put("sortorder", Integer.valueOf(sortOrder.ordinal()));
			sdb.update("sort_order", cv, null, null);
		}
		catch (SQLException sqle) {
		}
		finally {
			sdb.close();
		}
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	public final boolean areAllItemsEnabled() {
		return false;
	}

	public final SortOrder getSortOrder() {
		return sortOrder;
	}

	public final int getDeckCount() {
		return decks.size();
	}
	
	public final int getSelectedPosition() {
		return selectedPosition;
	}

	/** (non-Javadoc) 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public final int getCount() {
		// One extra row for the banner.
		return deckIds.size() + 1;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public final Object getItem(int position) {
		// position 0 is the banner row
		return position == 0 ? "catbanner" : (Deck)decks.get((Integer)deckIds.elementAt(position -1));
	}
	
	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		return position;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout rl = inflateRelative(activity, convertView, R.layout.grasp_deck_list_item_rl);

		RelativeLayout listItemRl = (RelativeLayout)rl.findViewById(R.id.list_item_rl);
		
		LinearLayout bannerLl = (LinearLayout)rl.findViewById(R.id.banner_ll);
		FrameLayout bannerFl = (FrameLayout)bannerLl.findViewById(R.id.banner_fl);
		
		if (position == 0) {
			
			listItemRl.setVisibility(View.GONE);
			
			// The banner is shown on tablets or in portrait, and hidden on phones in landscape.
			if (activity.isTabletFlag() || !UBActivity.isLandscape(this.activity)) {
			
				bannerLl.setVisibility(View.VISIBLE);

				category.showBanner(activity, bannerFl);
			}
			else
				bannerLl.setVisibility(View.GONE);
		}
		else {

			listItemRl.setVisibility(View.VISIBLE);
			bannerLl.setVisibility(View.GONE);

			TextView deckTitleTv = (TextView)listItemRl.findViewById(R.id.deck_title_tv);
			TextView deckCreatorTv = (TextView)listItemRl.findViewById(R.id.deck_creator_tv);
			TextView deckProgressTv = (TextView)listItemRl.findViewById(R.id.deck_progress_tv);
			
			Deck deck = (Deck)getItem(position);
			
			deckTitleTv.setText(deck.getName());
			deckCreatorTv.setText(deck.getCreator());
			deckProgressTv.setText(deck.getPercentCorrect() + "%");

			// The selected row gets the selected gradient and white text. Otherwise the creator is
			// blue for decks the user created and gray for the rest.
			listItemRl.setBackgroundResource(position == selectedPosition ? R.drawable.list_selector_selected_grad : R.drawable.list_selector_normal_grad);
			deckTitleTv.setTextColor(position == selectedPosition ? Color.WHITE : Color.BLACK);
			deckCreatorTv.setTextColor(position == selectedPosition ? Color.WHITE : deck.isCreated() ? blueColor : grayColor);

			deckProgressTv.setTextColor(position == selectedPosition ? Color.WHITE : grayColor);

		}

		return rl;
	}

	/**
	 * Remembers the selected deck's id and reloads and sorts the decks. It then restores the
	 * selection by id rather than by position, so the same deck stays selected after a re-sort.
	 */
	public final void init() {
		
		int oldId;
		
		if (selectedPosition > 0 && deckIds.size() > 0) {
			oldId = (int)((Integer)deckIds.get(selectedPosition - 1)).intValue();
		}
		else {
			oldId = -1;
		}
		
		this.decks.clear();
		this.deckIds.clear();
		// Stays -1 if the previously selected deck no longer exists.
		selectedPosition = -1;

		Deck.loadAllDecks(activity, category, this.decks, this.deckIds);

		Collections.sort(deckIds, new DeckSortComparator(this));

		// keep the previously selected deck selected after reloading
		if (oldId != -1) {
			// Starts at 1 because of the banner; a deck third in deckIds gets position 3.
			int pos = 1;
			for (Iterator i = this.deckIds.iterator(); i.hasNext(); pos++) {
				int id = (int)((Integer)i.next()).intValue();
				if (id == oldId) {
					selectedPosition = pos;
					break;
				}
			}
		}
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public final boolean isEnabled(int position) {
		// The banner row cannot be selected.
		return position > 0;
	}

	public final void loadDeck(int deckId) {
		// Only the map entry is replaced; deckIds and its order are untouched, so an id not
		// already listed is not shown.
		this.decks.put(deckId, Deck.getDeck(activity, category, deckId));
		notifyDataSetChanged();
	}

	public final void setSelectedPosition(int position) {
		// Does not notify observers, so the list is not redrawn by this call.
		selectedPosition = position;
	}

}
