package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.CardBox;
import com.quanetix.android.ubca.flashcard.Deck;

/**
 * Display the info for a selected deck. This class also displays the current deck 
 * progress.
 *
 */
public final class DeckInfoLayout extends RelativeLayout {

	/**
	 * Constructor.
	 * @param activity the calling activity
	 * @param category the displayed category
	 * @param deck the selected deck
	 * @param parentHandler the handler from the parent Activity
	 */
	public DeckInfoLayout(UBActivity activity, GraspCategory category, Deck deck, Handler parentHandler) {
		super(activity);
		CardBox manager = new CardBox(activity, category);
		final int deckIndex = deck.getId();
    	setBackgroundColor(Color.BLACK);
    	
    	LayoutInflater inflater = activity.getLayoutInflater();
    	// The inflated layout has no parent yet; it is attached by addView below, and only after
    	// that can findViewById on this view reach its children.
    	RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.grasp_deck_info_rl, null);

    	/* add the layout to the container */
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	addView(rl, params);
    	
    	/* set the deck contents */
    	TextView tv = (TextView)findViewById(R.id.deck_title_tv);
    	tv.setText(deck.getName());
    	tv = (TextView)findViewById(R.id.deck_creator_tv);
    	tv.setText(deck.getCreator());
    	int cards = deck.getCardCount();
    	tv = (TextView)findViewById(R.id.deck_cards_tv);
    	tv.setText(cards + " " + activity.getString(R.string.cards));
    	
    	/* set deck description */
    	tv = (TextView)findViewById(R.id.deck_description_tv);
    	final String description = deck.getDescription();
    	tv.setText(description);
    	
    	/* set the 'reset' button listener */
    	Button b = (Button)findViewById(R.id.reset_b);
    	// The listener keeps this layout and the card box so that a confirmed reset can redraw the
    	// progress in place.
    	b.setOnClickListener(new ResetDeckClickListener(this, activity, manager, deckIndex, category, parentHandler));
 	   
    	/* update the deck progress display */
    	updateProgress(activity, manager, deck);
	}

	/**
	 * Set the progress image for the specified image view.
	 * @param percentRemaining the percent of cards remaining
	 * @param iv the image view to update
	 * @param none image for no cards remaining
	 * @param quart image for up to 25% remaining
	 * @param half image for up to 50% remaining
	 * @param threeQuart image for up to 75% remaining
	 * @param full image for more than 75% remaining
	 */
	private void setProgressImage(int percentRemaining, ImageView iv, int none, int quart, int half, int threeQuart, int full) {
		/* set image based on percent of deck remaining */
		if((percentRemaining) > 0 && percentRemaining <= 25){
	    	iv.setImageDrawable(getResources().getDrawable(quart));
		} else if((percentRemaining) > 25 && percentRemaining <= 50){
	    	iv.setImageDrawable(getResources().getDrawable(half));
		} else if ((percentRemaining) > 50 && percentRemaining <= 75){
	    	iv.setImageDrawable(getResources().getDrawable(threeQuart));
	    } else if ((percentRemaining) > 75){
			iv.setImageDrawable(getResources().getDrawable(full));
	    } else {
	    	iv.setImageDrawable(getResources().getDrawable(none));
	    }
	}
	
	/**
	 * Update the progress bar display for the selected deck.
	 * @param activity the calling activity
	 * @param manager the card box of the displayed category
	 * @param deck the selected deck
	 */
	final void updateProgress(UBActivity activity, CardBox manager, Deck deck) {
    	/* add progress bars */
    	float percentCorrect = deck.getPercentCorrect();
    	TextView tv = (TextView)findViewById(R.id.deck_progress_tv);
    	// The float is concatenated straight into the text, so 50.0 shows as "50.0" followed by
    	// the suffix string.
    	tv.setText(percentCorrect + activity.getString(R.string.percent_complete));
    	
    	int deckId = deck.getId();
    	
    	/* get deck info */
		int[] deckInfo = manager.getDeckInfo(deckId);
		
		/* get compartment info */
		int[] compartmentCards = manager.getCompartmentCounts(deckId, deckInfo[0]);
		int cardCount = deck.getCardCount();
		int[] compartmentMax = CardBox.computeCompartmentLimits(cardCount, deckInfo[0]);
		
		int totalCards = 0;
		for (int ii = 0; ii < deckInfo[0]; ii++){
			totalCards += compartmentCards[ii];
		}
		// Cards not yet in any compartment. With 20 cards and 12 spread across compartments, 8
		// remain, which gives 40 percent.
		int remaining = (cardCount - totalCards);
		// Integer division truncates. A deck with zero cards counts as 0 percent.
		final int percentRemaining = cardCount > 0 ? (remaining * 100) / cardCount : 0;
		
    	LayoutInflater inflater = activity.getLayoutInflater();

    	/* create the inner linear layout for the progress tile and cards remaining */
    	LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.grasp_cardbox_ll, null);
		
    	/* set the progress tile */
    	ImageView iv = (ImageView)ll.findViewById(R.id.iv);
    	int none=0, quart=0, half=0, threeQuart=0, full=0;
    	// Small decks reuse lower tiles for the upper bands, so a 5-card deck never shows more
    	// than the 25% tile.
    	if(cardCount <= 5){
	    	none = R.drawable.deck_000;
        	quart = R.drawable.deck_025;
        	half = R.drawable.deck_025;
        	threeQuart = R.drawable.deck_025;
        	full = R.drawable.deck_025;
    	} else if (cardCount <= 10){
	    	none = R.drawable.deck_000;
        	quart = R.drawable.deck_025;
        	half = R.drawable.deck_025;
        	threeQuart = R.drawable.deck_050;
        	full = R.drawable.deck_050;
    	} else if (cardCount <= 15){
	    	none = R.drawable.deck_000;
        	quart = R.drawable.deck_025;
        	half = R.drawable.deck_025;
        	threeQuart = R.drawable.deck_050;
        	full = R.drawable.deck_075;
    	} else {
	    	none = R.drawable.deck_000;
        	quart = R.drawable.deck_025;
        	half = R.drawable.deck_050;
        	threeQuart = R.drawable.deck_075;
        	full = R.drawable.deck_100;    		
    	}
    	
    	setProgressImage(percentRemaining, iv, none, quart, half, threeQuart, full);

    	/* get the inner linear layout and set the progress tile */
    	LinearLayout layout = (LinearLayout)findViewById(R.id.card_box_comp_ll);
		// Clearing first stops a repeated call after a reset from stacking duplicate tiles.
		layout.removeAllViews();    	
		layout.addView(ll);
		
    	/* set the progress tiles for each compartment */
    	for (int ii = 0; ii < deckInfo[0]; ii++){
        	/* create the inner linear layout for the progress tile and cards remaining */
        	LinearLayout cll = (LinearLayout)inflater.inflate(R.layout.grasp_cardbox_ll, null);
        	
        	/* 
        	 * use the larger of the compartment's card count and its limit, so the
        	 * displayed relative progress never exceeds 100%.
        	 */
        	int cardMax = (compartmentCards[ii] > compartmentMax[ii] ? compartmentCards[ii] : compartmentMax[ii]);
        	
        	iv = (ImageView)cll.findViewById(R.id.iv);
        	none=0; quart=0; half=0; threeQuart=0; full=0;
        	// Thresholds are lower than for the whole deck because compartments hold fewer cards.
        	if(cardMax <= 2){
    	    	none = R.drawable.deck_comp_000;
            	quart = R.drawable.deck_comp_025;
            	half = R.drawable.deck_comp_025;
            	threeQuart = R.drawable.deck_comp_025;
            	full = R.drawable.deck_comp_025;
        	} else if (cardMax <= 5){
    	    	none = R.drawable.deck_comp_000;
            	quart = R.drawable.deck_comp_025;
            	half = R.drawable.deck_comp_025;
            	threeQuart = R.drawable.deck_comp_050;
            	full = R.drawable.deck_comp_050;
        	} else if (cardMax <= 8){
    	    	none = R.drawable.deck_comp_000;
            	quart = R.drawable.deck_comp_025;
            	half = R.drawable.deck_comp_025;
            	threeQuart = R.drawable.deck_comp_050;
            	full = R.drawable.deck_comp_075;
        	} else {
    	    	none = R.drawable.deck_comp_000;
            	quart = R.drawable.deck_comp_025;
            	half = R.drawable.deck_comp_050;
            	threeQuart = R.drawable.deck_comp_075;
            	full = R.drawable.deck_comp_100;    		
        	}
        	/* compute the percent remaining for the compartment */
        	int remaining1 = compartmentCards[ii];
        	// A cardMax of zero, meaning both the count and the limit are zero, counts as 0 percent.
        	int percentRemaining1 = cardMax > 0 ? (remaining1 * 100) / cardMax : 0;
        	setProgressImage(percentRemaining1, iv, none, quart, half, threeQuart, full);
        	tv = (TextView)cll.findViewById(R.id.tv);
        	tv.setText(compartmentCards[ii] + "/" + cardMax);
        	layout.addView(cll);
    	}
    	
		/* enable the 'reset' button if cards have been seen */
    	double val = Double.parseDouble(percentCorrect + "");
    	int ival = (int)val;
    	Button b = (Button)findViewById(R.id.reset_b);
    	// Either a nonzero score or any card placed in a compartment counts as the deck having
    	// been seen.
    	if (ival > 0 || totalCards > 0){
        	b.setEnabled(true);
    	} else {
        	b.setEnabled(false);
	    }
	}
}
