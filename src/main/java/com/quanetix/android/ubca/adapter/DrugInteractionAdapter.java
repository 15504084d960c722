/*
 * Shows interactions among the drugs the user has selected, followed by the selected drugs
 * themselves, as one flat rows vector. rows holds a count header, then significance headers and
 * interaction rows, then a selected-drugs header. Everything from selectedStart onward is the
 * selection. toggleDrug and removeAt edit the selection and call rebuild. rebuild recomputes
 * interactions through IndexAdapter and regenerates every row before selectedStart. getView
 * chooses a sub-layout from each entry's flags or its position.
 */
package com.quanetix.android.ubca.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.DrugInteractionsCategory;
import com.quanetix.android.ubca.resources.ConflictPair;

import java.util.HashSet;
import java.util.Vector;

/** 
 * Adapter listing the interactions found among the selected drugs,
 *  followed by the selected drugs themselves.
 */
public final class DrugInteractionAdapter extends ListAdapterBase {

	private boolean filtered = false;
	private String significanceLabel;
	private UBActivity activity;
	private String selectedDrugsLabel;
	/**
	 * Rows are WordEntry objects; header rows are marked with the images or examples flag.
	 */
	private Vector rows;
	/**
	 * Index of the first selected drug, set by rebuild to just after the selected-drugs header.
	 */
	private int selectedStart;
	/**
	 * Searches the category for interactions among a set of drugs.
	 */
	private IndexAdapter checker;
	private int interactionCount;

	/**
	 * Constructor
	 * @param a parent Activity
	 * @param index drug interactions category
	 */
	public DrugInteractionAdapter(UBActivity a, DrugInteractionsCategory index) {

		this.significanceLabel = a.getString(R.string.significance);
		this.selectedDrugsLabel = a.getString(R.string.selected_drugs);
		
		this.activity = a;
		this.rows = new Vector();
		this.selectedStart = 0;
		
		this.checker = new IndexAdapter(a, index);

		rebuild();
	}
	
	private void rebuild() {

		this.interactionCount = 0;

		// Copies the selection before rows is cleared, since subList is only a view. On the first
		// call rows is empty, so selected is null. Afterwards it is at worst an empty vector.
		Vector selected = this.rows.size() == 0 ? null : new Vector(this.rows.subList(this.selectedStart, this.rows.size()));
		
		Vector interactions = null;
		int rcount = 0;
		
		if (selected != null) {
			// A set collapses duplicate selections before searching; a null result leaves the
			// count at zero.
			HashSet drugList = new HashSet(selected);
			interactions = this.checker.searchEntries(drugList);
			if (interactions != null) {
				interactionCount = interactions.size();
				rcount = interactions.size();
			}
		}
		
		Log.i("ub", "num interactions:" + this.interactionCount);

		
		this.rows.removeAllElements();
		
		String interactionStr = this.activity.getString(R.string.interaction);
		String interactionsStr = this.activity.getString(R.string.interactions);
		WordEntry ics = new WordEntry("");
		// The count picks the singular or plural resource, e.g. 1 uses the interaction string and
		// 3 uses the interactions string.
		ics.setName(this.interactionCount + " " + (this.interactionCount == 1 ? interactionStr : interactionsStr) + " " + this.activity.getString(R.string.found));
		ics.markImages(true);
		this.rows.add(ics);

		// Starting at 0 makes the first pair open a significance header. A header is inserted each
		// time the rank differs from the previous pair's rank, so ranks 2,2,3 give header, pair,
		// pair, header, pair.
		int prevLevel = 0;
		
		if (interactions != null) {
	        for (int tt = 0; tt < rcount; tt++) {
	        	ConflictPair pair = (ConflictPair)interactions.get(tt);
	        	if (prevLevel != pair.getRank()) {
	        		prevLevel = pair.getRank();
	        		
	        		WordEntry wel = new WordEntry("");
	        		wel.setName(this.significanceLabel);
	        		wel.setLevel(prevLevel);
	        		wel.markExamples(true);
	    			this.rows.add(wel);
	        	}
	        	
	        	// The row is labelled "first + second" and keeps the pair's offset; the audio flag
	        	// is set on it.
	        	WordEntry entryc = new WordEntry(pair.getFirstName() + " + " + pair.getSecondName(), pair.getOffset(), 0, 0, null);
	        	entryc.markAudio(true);
	        	this.rows.add(entryc);
	        }
		}

		
		WordEntry entry = new WordEntry("");
        entry.setName(this.selectedDrugsLabel);
     	// This header also uses the images flag, so getView draws it with the main header layout.
     	entry.markImages(true);
        this.rows.add(entry);
        
        // Selected drugs follow the header, so selectedStart always points past every generated
        // row.
        this.selectedStart = this.rows.size();
        
		if (selected != null) {
	        this.rows.addAll(selected);
		}
		
		// Invalidation is signalled because every row object is replaced.
		notifyDataSetInvalidated();		

	}

	/**
	 * Matching is by toString equality within the selection. The first match is removed; otherwise
	 * the entry is inserted at the top of the selection. rebuild then recomputes interactions.
	 */
	public final void toggleDrug(WordEntry wentry) {

		boolean found = false;

		for (int i = this.selectedStart; i < this.rows.size(); i++) {
			WordEntry entry = (WordEntry)this.rows.get(i);
			if (entry.toString().compareTo(wentry.toString()) == 0) {
				this.rows.remove(i);
				found = true;
				break;
			}
		}

		if (!found) {
			this.rows.add(this.selectedStart, wentry);
		}

		rebuild();
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	public final boolean areAllItemsEnabled() {
		return false;
	}

	public final int getSelectedCount() {
		return this.rows.size() - this.selectedStart;
	}


	public final int getInteractionCount() {
		return this.interactionCount;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getCount()
	 */
	public final int getCount() {
		return this.rows.size();
	}
	
	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public final Object getItem(int position) {
		return this.rows.get(position);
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
		RelativeLayout rl = inflateRelative(activity, convertView, R.layout.drug_list_item_rl);

		RelativeLayout drugInteractionHeaderRl = (RelativeLayout)rl.findViewById(R.id.interactions_header_rl);
		RelativeLayout drugInteractionHeaderSignificanceRl = (RelativeLayout)rl.findViewById(R.id.drug_list_significance_header_rl);
		RelativeLayout drugInteractionRl = (RelativeLayout)rl.findViewById(R.id.drug_list_interaction_rl);
		RelativeLayout selectedDrugsHeaderRl = (RelativeLayout)rl.findViewById(R.id.selected_drugs_header_rl);
		RelativeLayout drugRl = (RelativeLayout)rl.findViewById(R.id.drug_list_item_rl);
		
		WordEntry entry = (WordEntry)this.rows.get(position);
		
		// Branch order matters because flags are tested before position. Every branch sets all
		// five visibilities, because a recycled view may carry another row type's state.
		if (entry.hasImages()) {
			
			drugInteractionHeaderRl.setVisibility(View.VISIBLE);
			drugInteractionHeaderSignificanceRl.setVisibility(View.GONE);
			drugInteractionRl.setVisibility(View.GONE);
			selectedDrugsHeaderRl.setVisibility(View.GONE);
			drugRl.setVisibility(View.GONE);

			TextView tv = (TextView)drugInteractionHeaderRl.findViewById(R.id.drug_list_main_header_tv);
			tv.setText(entry.getName());
		}
		else if (entry.hasExamples()) {

			drugInteractionHeaderRl.setVisibility(View.GONE);
			drugInteractionHeaderSignificanceRl.setVisibility(View.VISIBLE);
			drugInteractionRl.setVisibility(View.GONE);
			selectedDrugsHeaderRl.setVisibility(View.GONE);
			drugRl.setVisibility(View.GONE);
			
			ImageView iv = (ImageView)drugInteractionHeaderSignificanceRl.findViewById(R.id.drug_list_significance_iv);
			int level = entry.getLevel();
			// Levels 1 to 4 have their own drawable; any other level uses significance5.
			int rid = level == 1 ? R.drawable.significance1 : 
						level == 2 ? R.drawable.significance2 :
							level == 3 ? R.drawable.significance3 :
								level == 4 ? R.drawable.significance4 : R.drawable.significance5;
			iv.setImageResource(rid);
		}
		
		else if (position < this.selectedStart) {

			drugInteractionHeaderRl.setVisibility(View.GONE);
			drugInteractionHeaderSignificanceRl.setVisibility(View.GONE);
			drugInteractionRl.setVisibility(View.VISIBLE);
			selectedDrugsHeaderRl.setVisibility(View.GONE);
			drugRl.setVisibility(View.GONE);
			
			TextView tv = (TextView)drugInteractionRl.findViewById(R.id.drug_list_interaction_tv);
			tv.setText(entry.getName());
		}

		else if (entry.isHidden()) {

			drugInteractionHeaderRl.setVisibility(View.GONE);
			drugInteractionHeaderSignificanceRl.setVisibility(View.GONE);
			drugInteractionRl.setVisibility(View.GONE);
			selectedDrugsHeaderRl.setVisibility(View.VISIBLE);
			drugRl.setVisibility(View.GONE);
		}

		else {

			drugInteractionHeaderRl.setVisibility(View.GONE);
			drugInteractionHeaderSignificanceRl.setVisibility(View.GONE);
			drugInteractionRl.setVisibility(View.GONE);
			selectedDrugsHeaderRl.setVisibility(View.GONE);
			drugRl.setVisibility(View.VISIBLE);

			TextView tv = (TextView)drugRl.findViewById(R.id.drug_list_item_tv);
			
			tv.setText(entry.getName());
		}

		return rl;			
	}
	

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public final boolean isEnabled(int position) {
		WordEntry entry = (WordEntry)this.rows.get(position);
		// Header rows are not clickable, while interaction and drug rows are.
		return !(entry.hasImages() || entry.hasExamples() || entry.isHidden());
	}

	/**
	 * position is an absolute row index, and rebuild regenerates rows from what remains after
	 * selectedStart.
	 */
	public final void removeAt(int position) {
		this.rows.remove(position);
		rebuild();
	}

	/**
	 * i is relative to the selection, so 0 is the first selected drug.
	 */
	public final WordEntry getSelectedDrug(int i) {
		return (WordEntry)this.rows.get(selectedStart + i);
	}
}
