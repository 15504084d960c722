/*
 * Click listener for the favorites header that opens a centered, dim-backed "sort by" dialog. The
 * dialog lists the two options from SortOptionAdapter, and SortItemClickListener applies the
 * choice and dismisses it.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

final class SortClickListener implements View.OnClickListener {
	/**
	 * Package-visible so SortOptionAdapter and SortItemClickListener can reach the panel, activity
	 * and inflater.
	 */
	final FavoritesPanel owner;
	final UBActivity activity;
	final LayoutInflater inflater;
	    
	SortClickListener( final FavoritesPanel		owner, 
					   final UBActivity				activity,
					   final LayoutInflater			inflater) {

		this.owner = owner;
		this.activity = activity;
		this.inflater = inflater;
	}

	@Override
	public void onClick( View view) {
			// The dialog is created before the list so the item listener can hold it and dismiss
			// it later.
			Dialog dialog = new Dialog( activity, R.style.heading_dialog_style);
    		LinearLayout spinnerLl = (LinearLayout)inflater.inflate( R.layout.list_dialog_ll, null);
    		((TextView) spinnerLl.findViewById( R.id.heading_tv)).setText( activity.getString( R.string.sort_by));
    		ListView lv = (ListView) spinnerLl.findViewById( R.id.lv);
    		lv.setAdapter( new SortOptionAdapter( this));
    		lv.setOnItemClickListener( new SortItemClickListener( this, dialog));
    		if ( spinnerLl != null) {
    			// The window feature must be requested before setContentView.
    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dialog.setContentView(spinnerLl);
    			dialog.setCanceledOnTouchOutside(true);
    			android.view.WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
    			
    			DisplayMetrics metrics = UBActivity.getDisplayMetrics( activity);

    			// At 160 dpi this is min(158, 336), so height is 158 pixels.
    			wmlp.height = Math.min( (int)( 0.99 * metrics.densityDpi), (int)( metrics.densityDpi * 2.1));
    			// Width is 2.1 inches capped at the screen width less 40 pixels: at 320 dpi and
    			// 720 px wide, min(672, 680) = 672.
    			wmlp.width =  Math.min( (int)( metrics.densityDpi * 2.1), metrics.widthPixels - 40);
    			wmlp.gravity = Gravity.CENTER;
    			wmlp.dimAmount = 0.5f;
    			wmlp.flags= WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    		    // This later dimAmount is the one that applies.
    		    wmlp.dimAmount = 0.7f;
    			dialog.getWindow().setAttributes(wmlp);
    			dialog.show();
    		}
	}
}
