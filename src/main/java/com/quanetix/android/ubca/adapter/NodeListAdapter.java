/*
 * Builds the top-level category menu from an IndexChain: a banner row, optional favorites and
 * history rows, one row per index, then in-app actions. The actions arrive later through
 * ActionListCallback, which sets the package-visible actions field and invalidates the adapter;
 * getCount and getItem read that field on each call. getItem, iconFor, getView and dataIndex all
 * share the same position layout, so changing one offset means changing all of them.
 */
package com.quanetix.android.ubca.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.DrugInteractionsCategory;
import com.quanetix.android.ubca.catalog.HeadWord;
import com.quanetix.android.ubca.catalog.IndexChain;
import com.quanetix.android.ubca.catalog.EntryIndex;
import com.quanetix.android.ubca.image.ImageFile;
import com.quanetix.android.ubca.resources.ResourceSet;
import com.quanetix.android.ubca.utility.AppSettings;

import java.io.IOException;
import java.util.ArrayList;

public final class NodeListAdapter
extends ListAdapterBase
{
	private UBActivity activity;
	private IndexChain contentIndex;
	private ContentCategory category;
	private ResourceSet iconStore;
	private boolean hasFavorites;

	/**
	 * Stays null until the fetch callback delivers a list.
	 */
	ArrayList	actions = null;

	public NodeListAdapter(UBActivity activity, ContentCategory category)
	{
		this.activity = activity;
		this.category = category;

		// contentIndex is always null at this point, so the chain is loaded on every construction.
		if (contentIndex == null)
		{
			contentIndex = new IndexChain();
			String creatorId = AppSettings.getCreatorId(activity);
			contentIndex.load(this.activity, category.getName(), (category instanceof DrugInteractionsCategory), creatorId);
		}

		// Decides whether the favorites and history rows exist, which shifts every data row by
		// one.
		hasFavorites = UBActivity.isCategoryAllowedCtx(activity);

		if (UBActivity.hasEmptyLoginMethod(activity))
		{
			// Actions are only fetched for an empty login method; the callback runs on a Handler
			// bound to the constructing thread's looper.
			InAppBilling.fetchInAppActions(activity, new Handler(new ActionListCallback(this)));
		}
	}

	@Override
	public final boolean areAllItemsEnabled()
	{
		return false;
	}

	private int iconFor(int position, Object entry)
	{
		int		index = -1;

		if (hasFavorites)
		{
			if (position == 1)
			{
				index =  R.drawable.ic_favorites;
			}

			else if (position == contentIndex.getTotalCount() + 2)
			{
				index = R.drawable.ic_history;
			}
		}

		if (index == -1)
		{
			index =  (entry instanceof InAppAction) ? R.drawable.shopping_cart : 
						(!(entry instanceof HeadWord)) ? R.drawable.index_file : ((((HeadWord)entry).hasPosition()) ?	R.drawable.index_file : R.drawable.index_expand);
		}

		return(index);
	}

	@Override
	public final int getCount()
	{
		// With N indexes there is the banner plus N rows, plus favorites and history when enabled;
		// for example, N = 5 with favorites and 2 actions gives 8 + 2 = 10 rows.
		int		listTotal = (hasFavorites) ? contentIndex.getTotalCount() + 3 : contentIndex.getTotalCount() + 1;

		int		actionTotal = (actions == null) ? 0 : actions.size();

		return(listTotal + actionTotal);
	}

	// Row 0 is the banner; with favorites, row 1 and the row after the index list are favorites and history;
	// in-app actions follow at the end.
	@Override
	public final Object getItem(int position)
	{
		Object		item = null;

		if (position == 0)
		{
			item = (Object)new HeadWord("catbanner");
		}

		else
		{
			if (hasFavorites)
			{
				if (position == 1)
				{
					item = (Object)new HeadWord(UBActivity.getFavoritesLabel((Context)activity));
				}

				else if (position == contentIndex.getTotalCount() + 2)
				{
					item = (Object)new HeadWord(activity.getString(R.string.history));
				}
			}

			if (item == null)
			{
				// -2 means there are no actions and -1 means a position outside the action rows;
				// both fall through to the index lookup.
				int		actionIndex = -2;

				if ((actions != null) && (actions.size() != 0))
				{
					// Actions fill the last rows; with 10 rows and 2 actions they start at 8, so
					// position 9 yields action 1.
					actionIndex = getCount() - actions.size();
					actionIndex = (position >= getCount() || position < actionIndex) ? -1 : actionIndex;
				} 

				item = (Object)((actionIndex >= 0) ? (Object)actions.get(position - actionIndex) : contentIndex.getHeadWordAt((hasFavorites) ? position - 2 : position - 1));
			}
		}

		return(item);
	}

	/**
	 * Maps a list position to its index in the chain, skipping the banner row and the favorites
	 * row.
	 */
	public final int dataIndex(int position)
	{
		return((hasFavorites) ? position - 2 : position - 1);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final boolean isEnabled(int position)
	{
		// Row 0, the banner, is not clickable.
		return(position > 0);
	}

	private BitmapDrawable loadIcon(String section, String name)
	{
		BitmapDrawable		rDrawable = null;

		// Reopens icon set 0 on every call instead of reusing the field's previous value.
		iconStore = ResourceSet.openById(activity, 0);

		if (iconStore != null)
		{
			// A null label or a section id of -1 means there is no category icon to look up.
			if (name != null && !section.equals("-1"))
			{
				ImageFile iFile = iconStore.getImage(activity, "cat", section, name, null);

				if (iFile != null)
				{
					try
					{
						rDrawable = iFile.loadBitmap(activity);
					}

					catch(NullPointerException e)
					{
						e.printStackTrace();
					}

					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return(rDrawable);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		BitmapDrawable		bd;

		RelativeLayout		rl = inflateRelative(activity, convertView, R.layout.index_node_list_item_rl);

		LinearLayout		mainLayout = (LinearLayout)rl.findViewById(R.id.list_item_ll);
		RelativeLayout		actionLayout = (RelativeLayout)rl.findViewById(R.id.in_app_action_item_rl);
		LinearLayout		bannerLayout = (LinearLayout)rl.findViewById(R.id.banner_ll);

		Object			entry = getItem(position);

		if (position == 0)
		{
			mainLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);

			// The banner is hidden on phones in landscape, as in JournalListAdapter.
			if (activity.isTabletFlag() || !UBActivity.isLandscape(activity))
			{
				bannerLayout.setVisibility(View.VISIBLE);

				FrameLayout		banner = (FrameLayout)bannerLayout.findViewById(R.id.banner_fl);

				category.showBanner(activity, banner);
		 	}

		 	else
		 	{
		 		bannerLayout.setVisibility(View.GONE);
		 	}
		}

		else
		{
			bannerLayout.setVisibility(View.GONE);

			BitmapDrawable		bDrawable = null;
			ImageView 			iv = null;
			int					iconId;

			if (entry instanceof InAppAction)
			{
				mainLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);

				TextView	tv = (TextView)actionLayout.findViewById(R.id.in_app_action_item_tv);
				iv = (ImageView)actionLayout.findViewById(R.id.in_app_action_item_iv);

				InAppAction		action = (InAppAction)entry;

				tv.setText(action.getLabel());

				iconId = iconFor(position, action);

				// Action rows also try the icon of the index at the same data index, if that index
				// is in range.
				int		index = (hasFavorites) ? position - 2 : position - 1;

				if ((index >= 0) && (index < contentIndex.getSize()))
				{
					EntryIndex	ei = contentIndex.getIndexAt(index);
					bDrawable = loadIcon(""	 + ei.getSectionId(), ei.getLabel());
				}
			}

			else
			{
				mainLayout.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);

				TextView		tv = (TextView)mainLayout.findViewById(R.id.index_list_item_tv);
				iv = (ImageView)mainLayout.findViewById(R.id.index_list_item_iv);

				HeadWord	hw = (HeadWord)entry;

				tv.setText(hw.getName());

				iconId = iconFor(position, hw);

				int			index = (hasFavorites) ? position - 2 : position - 1;

				// Headword rows use the icon of their own index in the chain when it is in range,
				// otherwise the fixed icon from iconFor.
				if ((index >= 0) && (index < contentIndex.getSize()))
				{
					EntryIndex	ei = contentIndex.getIndexAt(index);
					bDrawable = loadIcon("" + ei.getSectionId(), ei.getLabel());
				}
			}

			if (iv != null)
			{
				// A loaded icon takes priority over the fixed one; iconFor never returns -1, so
				// the image is always reset.
				if (bDrawable != null)
				{
					iv.setImageDrawable(bDrawable);
				}

				else if (iconId != -1)
				{
					iv.setImageResource(iconId);
				}
			}
		}

		return(rl);
	}

}
