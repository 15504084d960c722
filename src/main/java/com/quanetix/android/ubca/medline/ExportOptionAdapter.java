/*
 * Adapts a list of ExportOption objects to an Android list, showing only each option's title in a
 * row inflated from list_text_view. A row view passed in is reused; otherwise a new layout is
 * inflated.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

import java.util.ArrayList;

// Used to display a list of export options to the user
public final class ExportOptionAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList entries;

	ExportOptionAdapter(Context context, ArrayList options) {
        entries = options;
		this.context = context;
	}

    @Override
    public final int getCount() {
		return entries.size();
	}

    @Override
    public final Object getItem(int position) {
		return entries.get(position);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell options apart.
        return 0L;
    }

    // Create each row to display
    @Override
    public final View getView(int pos, View view, ViewGroup viewGroup)
	{
		// A reused view is expected to be the LinearLayout inflated below; a view of any other
		// type fails this cast.
		LinearLayout layout = (LinearLayout) view;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = (LinearLayout) inflater.inflate(R.layout.list_text_view, null);
		}

		ExportOption entry = (ExportOption) entries.get(pos);
		TextView t = (TextView) layout.findViewById(R.id.tv);
		t.setText(entry.getTitle());
		
		return layout;
	}
}
