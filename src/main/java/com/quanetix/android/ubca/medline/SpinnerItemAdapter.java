/*
 * Backs the dropdown dialog's list with the opener's labels. The row whose index equals the
 * field's selectedIndex is drawn with a highlight.
 */
package com.quanetix.android.ubca.medline;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

final class SpinnerItemAdapter extends BaseAdapter {
	private SpinnerOpenListener owner;

	SpinnerItemAdapter( SpinnerOpenListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	final public int getCount() {
		return owner.labels.size();
	}

	@Override
	final public Object getItem( int index) {
		return owner.labels.get( index);
	}

	@Override
	final public long getItemId( int index) {
		return index;
	}

	@Override
	final public View getView( int index, View convertView, ViewGroup parent) {
		TextView itemTv;
		if ( convertView == null) {
			itemTv = (TextView) owner.activity.getLayoutInflater().inflate( R.layout.medl_spinner_item, null);
		} 
		else {
			itemTv = (TextView) convertView;
		}
		itemTv.setText( (String) getItem( index));
		// With selectedIndex -1 no row is highlighted.
		if ( owner.spinner.selectedIndex == index) {
			itemTv.setBackgroundColor( 0xFF1933A4);
			itemTv.setTextColor( Color.WHITE);
		}
		else {
			// Colors are reset explicitly because a recycled row may still carry the highlight.
			itemTv.setBackgroundColor( Color.TRANSPARENT);
			itemTv.setTextColor( Color.BLACK);
		}
		return itemTv;
	}
}
