/*
 * Backs a list of saved MedlineDBSavable items loaded from MedlineDatabase, either favorites or
 * recent items depending on the flag given at construction. In favorites mode an extra first row
 * holds a sort-button heading, so list positions run one ahead of indices into items; getCount and
 * getItem apply that offset. Checked rows are kept in a SparseIntArray keyed by item index,
 * toggled by CheckToggleListener and removed by deleteChecked, and each change notifies the
 * FavoritesPanel. Row clicks and presses are relayed as Messages through itemClickHandler and
 * checkHandler, which must be set before getView builds the rows that use them.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.ListAdapterBase;
import com.quanetix.android.ubca.view.PressFeedback;

import java.util.Vector;

/**
 *
 * Manages a list of saved citations
 *
 */
public final class SavedItemsAdapter extends ListAdapterBase {
	
	/**
	 * Holds items in database order, or in the order set by the last sort call.
	 */
	private Vector items = new Vector();
	private boolean favorites;
	/**
	 * Starts in single mode, in which getView draws no checkboxes.
	 */
	private int choiceMode = AbsListView.CHOICE_MODE_SINGLE;
	/**
	 * Maps each checked item index to itself; only the presence of a key matters, tested against
	 * the default -1.
	 */
	private SparseIntArray checkedItems = new SparseIntArray();
	private FavoritesPanel listener = null;
	private Handler messageHandler = null;
	private String sortLabel;
	private View.OnClickListener headerClickListener = null;
	/**
	 * Package-visible so ItemClickListener2 and CheckMessageHandler can post to it; checkHandler
	 * below is shared the same way.
	 */
	Handler itemClickHandler = null;
	Handler checkHandler = null;
	private UBActivity activity;
	
	/**
	 * Loads the items unsorted, while the sort label starts at the date label; items keep database
	 * order until a sort method is called.
	 */
	public SavedItemsAdapter(UBActivity activity, boolean bFavorites, FavoritesPanel listener, Handler handler) {
		
		this.activity = activity;
		//Do a non-sorted load to start
		MedlineDatabase.getInstance(activity).loadAll(items, bFavorites);

		favorites = bFavorites;
		this.listener = listener;
		messageHandler = handler;
		sortLabel = activity.getString(R.string.date_added);
		
	}
	
	public static void doNothing() {	
	}

	
	/**
	 * Refills items from the database in DateComparator order and invalidates the list so every
	 * row is rebuilt; sortByTitle does the same with TitleComparator.
	 */
	public void sortByDate(Context context) {
		sortLabel = context.getString(R.string.date_added);
		items.clear();
		MedlineDatabase.getInstance(context).loadSorted(items, favorites, new DateComparator(this));
		notifyDataSetInvalidated();
	}

	public void sortByTitle(Context context) {
		sortLabel = context.getString(R.string.title);
		items.clear();
		MedlineDatabase.getInstance(context).loadSorted(items, favorites, new TitleComparator(this));
		notifyDataSetInvalidated();
	}
	
	/**
	 * Deletes each checked item from the database by type and key, then clears the checks, reloads
	 * the list and posts a message with arg1 set to 3 to messageHandler.
	 */
	public void deleteChecked(UBActivity activity, boolean favoritesPanel) {
		MedlineDatabase db = MedlineDatabase.getInstance(activity);
		
	
		int count = checkedItems.size();
		for (int j = 0; j < count; j++) {
			// Values equal keys, so valueAt gives an index into items; these indices stay valid
			// because items is not cleared until after the loop.
			int i = checkedItems.valueAt(j);
			
			MedlineDBSavable item = (MedlineDBSavable) (items.get(i));
			db.delete(item.getType(), item.getKey(), true);
			
		}
		
		// The checks are cleared before reloading, because the stored indices would point at
		// different items once the list is refilled.
		checkedItems.clear();
		items.clear();
		MedlineDatabase.getInstance(activity).loadAll(items, true);
		notifyDataSetInvalidated();
		if (messageHandler != null) {
			Message updateEdit = new Message();
			updateEdit.arg1 = 3;
			messageHandler.sendMessage(updateEdit);

		}
		
	}

	/**
	 * Returning false makes the ListView ask isEnabled about each row.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}
	
	/**
	 * Add an onclick listener for the favorites header. 
	 * For sorting by date/title
	 */
	public void setHeaderClickListener(View.OnClickListener l) {
		headerClickListener = l;
	}

	/**
	 * True only in favorites mode with at least one loaded item; the heading row is not counted.
	 */
	public boolean hasFavoriteItems() {
		if (!favorites) return false;
		return (items.size() > 0);
	}
	
	public int getCheckedCount() {
		return checkedItems.size();
	}
	
	
	public void setItemClickHandler(Handler handler) {
		itemClickHandler = handler;
	}
	
	public void setCheckHandler(Handler handler) {
		checkHandler = handler;
	}
	/**
	 * Forces a re-load of the favorites items from DB
	 */
	public void reload(UBActivity activity) {
		items.clear();
   		MedlineDatabase db = MedlineDatabase.getInstance(activity);
		db.loadAll(items, favorites);
		notifyDataSetChanged();
	}
	
	/**
	 * Gets the number of items in the array
	 */
	@Override
	public int getCount() {
		// Favorites mode adds one for the heading row, so three items give a count of 4.
		int count = items.size();
		if (favorites) {
			count++;
		}
		return count;
	}

	/**
	 * Gets the item at a position in the array
	 */
	@Override
	public Object getItem(int position) {
		// Position 0 is the heading and yields null; position 3 maps to items index 2.
		if (favorites) {
			//First item is a placeholder
			if (position <= 0) {
				return null;
			}
			return items.get(position - 1);
		}
		return items.get(position);
	}

	/**
	 * Uses the position as the item id
	 */
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so in favorites mode the heading has id 0 and items
		// index 0 has id 1.
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout listItemRl;
		
		// A recycled row may still carry another position's state, so visibility, icon and
		// background are set again on every call.
		if (convertView != null)
		{
			listItemRl = (RelativeLayout) convertView;
		}
		else
		{
			LayoutInflater inflater = activity.getLayoutInflater(); 
			View inflatedView = inflater.inflate(favorites ? 
				R.layout.medline_saved_list_item_favorites : R.layout.medline_saved_list_item_recent,
				null);
			
			listItemRl = (RelativeLayout) inflatedView;
		}

		RelativeLayout headingRl = (RelativeLayout) listItemRl.findViewById(R.id.heading_item_rl);
		final LinearLayout listItemLl = (LinearLayout) listItemRl.findViewById(R.id.list_item_layout);
		TextView tv;
		ImageView iv;

		//We need a hack for including a heading inside the list - the heading needs to be the first row 
		//in the list. So we handle creating views differently for the first row

		int imageId = -1;
		// Only in favorites mode is row 0 the heading: the item part is hidden, and the sort
		// button shows the current sort label only when a header listener has been set.
		if (favorites && position == 0) {
			//This is the 'fake' first row
			if (headingRl != null) {
				//Don't forget to set the onclick to whatever the caller wants (sorting by title/date/etc)
				headingRl.setVisibility(View.VISIBLE);
				
				if (headerClickListener != null) {
					Button sortBtn = (Button) headingRl.findViewById(R.id.sort_favs_b);
					sortBtn.setText(sortLabel);
					sortBtn.setOnClickListener(headerClickListener);
				}
			}
			listItemLl.setVisibility(View.GONE);
		} else {
			if (headingRl != null) {
				headingRl.setVisibility(View.GONE);
			}
			listItemLl.setVisibility(View.VISIBLE);

			MedlineDBSavable item = (MedlineDBSavable) getItem(position);
			tv = (TextView) listItemLl.findViewById(R.id.item_type_tv);
			String itemStr = null;
			final String str;
			// Only the citation and search types get a type label and an icon; any other type
			// hides the label and leaves imageId at -1, so the icon is not replaced.
			switch (item.getType()) {
			case citation:
				itemStr = tv.getContext().getString(R.string.medl_type_citation_string);
				str = itemStr;
				imageId=R.drawable.ic_medline_citation;
				break;
			case search:
				itemStr = tv.getContext().getString(R.string.medl_type_search_string);
				str = itemStr;
				imageId=R.drawable.ic_medline_search;
				break;
			default:
				str = itemStr;
			} 
		
			if (str != null) {
				tv.setVisibility(View.VISIBLE);
				SpannableString spanString = new SpannableString(itemStr);
				spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, itemStr.length(), 0);
			
				tv.setText(spanString);
			} else {
				tv.setVisibility(View.GONE);
			}
			
			tv = (TextView) listItemLl.findViewById(R.id.item_date_tv);
			String timeAgo = item.formatTimeAgo(activity);
			// An empty time-ago string hides the date line instead of showing the saved label with
			// nothing after it.
			if (timeAgo.length() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(activity.getString(R.string.saved) + " " + timeAgo);
			} else {
				tv.setVisibility(View.GONE);
			}
		
			if (favorites) {
				//OK, this is a legit item
				if (itemClickHandler != null) {
					listItemLl.setOnClickListener(new ItemClickListener2(this, position));
				}
				// From here on, position is the index into items, so favorites row 1 is checked
				// and pressed as index 0; the click listener above still receives the list
				// position.
				position--;
			}

			iv = (ImageView) listItemLl.findViewById(R.id.item_icon_iv);
			//Reset the item Layout background
			listItemRl.setBackgroundColor(android.graphics.Color.TRANSPARENT);	
			
			//Check whether we are selected and update display accordingly
			int[] gradient = new int[2];
			gradient[0] = 0xFF1933A4;
			gradient[1] = 0xFF132B91;
			boolean checked = false;
			
			// In multiple-choice mode the icon becomes a checkbox and a checked row gets a dark
			// blue gradient; otherwise the row shows its type icon and selector background.
			if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
				boolean isChecked = (checkedItems.get(position, -1) != -1);
				if (isChecked) {
					iv.setImageResource(R.drawable.img_medl_checked);
					checked = true;
					//Dark gradient
					listItemRl.setBackgroundDrawable(new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, gradient));
				} else {
					iv.setImageResource(R.drawable.img_medl_unchecked);
				}
				iv.setOnClickListener(new CheckToggleListener(this, position));
			} else {
				//Normal item, from recent list
				if (imageId != -1) {
					iv.setImageResource(imageId);
				}
				listItemRl.setBackgroundResource(favorites ? R.drawable.sel_medl_lv_selector : R.drawable.sel_lv_selector);
			}
			
			tv = (TextView) listItemLl.findViewById(R.id.item_tv);
			tv.setText(item.getDisplayName());
	
	
			// PressFeedback receives both row layouts, a Handler wrapping CheckMessageHandler for
			// this item index, three colours and the row's current checked state.
			if (checkHandler != null && favorites) {
				/** Hook into the bg gradient press behavior */
				new PressFeedback(listItemLl, listItemRl, new Handler(new CheckMessageHandler(this, position)), 
					0xFF1933A4, 0xFF1933A4, 0xFF132B91, checked);
			}
		}

		return listItemRl;
	}

	/**
	 * In favorites mode no row is enabled for ListView clicks; item clicks there arrive through
	 * the listener that getView sets on each row.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		
		if (favorites) {
			return false;
		}
		return true;
	}

	/**
	 * Whether the checklist item at that position is checked
	 */
	public boolean isItemChecked(int pos) {
		// The default -1 marks an absent key, because every stored value is an item index of 0 or
		// more.
		return checkedItems.get(pos, -1) != -1;
	}
	
	/**
	 * Set/unset the checking behavior this adapter should use
	 */
	public void setChoiceMode(int mode) {
		choiceMode = mode;
		// Switching to single mode drops all checks; any other mode keeps them.
		if (mode == AbsListView.CHOICE_MODE_SINGLE) {
			checkedItems.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Utility method for checking/unchecking an item
	 */
	public void setItemChecked(int position, boolean check) {
		// Only a real change updates the set, redraws the list and notifies the listener; setting
		// a row to its current state does nothing.
		boolean isChecked = checkedItems.get(position, -1) != -1;
		if (isChecked && !check) {
			checkedItems.delete(position);
			notifyDataSetChanged();
			if (listener != null) {
				listener.updateSelectedCount();
			}
		} else if (!isChecked && check) {
			checkedItems.put(position, position);
			notifyDataSetChanged();
			if (listener != null) {
				listener.updateSelectedCount();
			}
		}
	}
}
