/*
 * Lists the journals loaded from a JournalCategory below a banner row, so position 0 is the banner
 * and position n shows journal n−1. The banner row is disabled and appears only on tablets or in
 * portrait. A journal row is highlighted when its position matches the value last passed to
 * setSelectedPosition.
 */
package com.quanetix.android.ubca.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.JournalCategory;
import com.quanetix.android.ubca.record.Journal;

import java.util.Vector;

public final class JournalListAdapter
extends ListAdapterBase
{
	private Vector entries;
	private JournalCategory journalCategory; 
	private UBActivity activity;
	/**
	 * List position of the highlighted row, counting the banner row; -1 highlights nothing.
	 */
	private int selectedPosition;

	public JournalListAdapter(UBActivity activity, JournalCategory journalCategory)
	{
		entries = new Vector();
		selectedPosition = -1;

		this.activity = activity;
		this.journalCategory = journalCategory;

		journalCategory.loadJournals(activity, entries);
	}

	public final boolean areAllItemsEnabled()
	{
		return false;
	}

	public final int getCount()
	{
		// Adds one row for the banner.
		return entries.size() + 1;
	}

	public final Object getItem(int position)
	{
		// Only valid for positions 1 and up; the banner row has no item.
		return(entries.get(position - 1));
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final boolean isEnabled(int position)
	{
		// Disables the banner row so it cannot be clicked.
		return(position > 0);
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout		rl = inflateRelative(activity, convertView, R.layout.index_node_list_item_rl);

		LinearLayout		mainLayout = (LinearLayout)rl.findViewById(R.id.list_item_ll);
		LinearLayout		bannerLayout = (LinearLayout)rl.findViewById(R.id.banner_ll);
		FrameLayout			banner = (FrameLayout)bannerLayout.findViewById(R.id.banner_fl);

		if (position == 0)
		{
			mainLayout.setVisibility(View.GONE);

			// The banner is hidden on phones in landscape.
			if (activity.isTabletFlag() || !UBActivity.isLandscape(activity))
			{
				bannerLayout.setVisibility(View.VISIBLE);
				journalCategory.showBanner(activity, banner);
			}

			else
			{
				bannerLayout.setVisibility(View.GONE);
			}
		}

		else
		{
			Journal		journal = (Journal)getItem(position);
			// Resets the visibility of both layouts because a recycled row may come from the
			// banner row.
			mainLayout.setVisibility(View.VISIBLE);
			bannerLayout.setVisibility(View.GONE);
			mainLayout.setBackgroundResource((position == selectedPosition) ? R.drawable.list_selector_selected_grad : R.drawable.list_selector_normal_grad);

			TextView	tv = (TextView)mainLayout.findViewById(R.id.index_list_item_tv);
			tv.setTextColor((position == selectedPosition) ? 0xffffffff : 0xff000000);
			tv.setText(journal.getTitle(activity));

			ImageView	iv = (ImageView)mainLayout.findViewById(R.id.index_list_item_iv);
			iv.setImageResource(R.drawable.index_file);
		}

		return(rl);
	}

	public final void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}
}
