/*
 * Supplies ListView rows for a list of ResolveInfo entries, each row showing the entry's icon and
 * label loaded through the given PackageManager. getView reuses a recycled row when one is offered
 * and otherwise inflates social_list_item, then fills its image and text views for that position.
 * The items list is held by reference, so getCount and getItem read the caller's list as it is at
 * that moment.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

import java.util.ArrayList;

/**
 *
 * Adapts data to a ListView showing social posting options
 *
 */
public final class ResolveInfoAdapter extends BaseAdapter {
	
	private ArrayList items;
	private Context context;
	private PackageManager packageManager;


	ResolveInfoAdapter(Context context, ListView listView, ArrayList items, PackageManager packageManager)
	{
		this.packageManager = packageManager;
		this.items = items;
		this.context = context;

	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
        
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout listItemLL = null;
		// A recycled view is cast straight to LinearLayout and searched for the image and text
		// ids, so it must have come from this adapter's own row layout.
		if (convertView != null) {
			listItemLL = (LinearLayout) convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			View inflatedView = inflater.inflate(
				R.layout.social_list_item,
				null);
			
			listItemLL = (LinearLayout) inflatedView;
		}
		
		ImageView icon = (ImageView) listItemLL.findViewById(R.id.list_item_image);
		TextView tv = (TextView) listItemLL.findViewById(R.id.list_item_text);
		
		ResolveInfo info = (ResolveInfo)items.get(position);
		
		icon.setImageDrawable(info.loadIcon(packageManager));
		tv.setText(info.loadLabel(packageManager)); 
		
		return listItemLL;
	}
}
