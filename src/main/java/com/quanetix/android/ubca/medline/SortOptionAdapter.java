/*
 * Supplies the two rows of the sort dialog, date added at 0 and title at 1. Labels come from
 * string resources and rows are inflated with the owner's inflater.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

final class SortOptionAdapter extends BaseAdapter {
	private SortClickListener owner;

	SortOptionAdapter( SortClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	final public int getCount() {
		// Fixed at two; positions must stay in step with SortItemClickListener's switch.
		return 2;
	}

	@Override
	final public Object getItem( int index) {
		String label;
		switch ( index) {
		case 1:
			label = owner.activity.getString( R.string.title);
			break;
			
		case 0:
		default:
			// Any index other than 1 falls back to the date label.
			label = owner.activity.getString( R.string.date_added);
			break;
		}
		return new String( label);
	}

	@Override
	final public long getItemId( int index) {
		return index;
	}

	@Override
	final public View getView( int index, View convertView, ViewGroup parent) {
		TextView itemTv;
		// Reuses a recycled row when one is given and only resets its text.
		if ( convertView == null) {
			itemTv = (TextView) owner.inflater.inflate( R.layout.medl_spinner_item, null);
		} 
		else {
			itemTv = (TextView) convertView;
		}
		itemTv.setText( (String) getItem( index));
		return itemTv;
	}
}
