/*
 * Click listener that opens a field's dropdown as a centered, dim-backed dialog. It holds the
 * field, labels and optional handler that SpinnerItemAdapter and SpinnerItemClickListener read.
 * Dialog height grows with the number of labels up to a cap.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.os.Handler;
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

import java.util.ArrayList;

final class SpinnerOpenListener implements View.OnClickListener {
	final DropdownSpinnerField spinner;
	final UBActivity activity;
	private LayoutInflater inflater;
	private String heading;
	/**
	 * Same list as the field's display texts, indexed like its values.
	 */
	final ArrayList labels;
	final Handler handler;
	    
	SpinnerOpenListener( final DropdownSpinnerField		spinner, 
						 final UBActivity				activity,
						 final LayoutInflater			inflater,
						 final String					heading,
						 final ArrayList				labels,
						 Handler						handler) {

		this.spinner = spinner;
		this.activity = activity;
		this.inflater = inflater;
		this.heading = heading;
		this.labels = labels;
		this.handler = handler;
	}

	@Override
	public void onClick(View view) {
			// Created first so the item listener can dismiss it after a pick.
			Dialog dialog = new Dialog( activity, R.style.heading_dialog_style);
    		LinearLayout spinnerLl = (LinearLayout)inflater.inflate( R.layout.list_dialog_ll, null);
    		((TextView) spinnerLl.findViewById( R.id.heading_tv)).setText( heading);
    		ListView lv = (ListView) spinnerLl.findViewById( R.id.lv);
    		lv.setAdapter( new SpinnerItemAdapter( this));
    		lv.setOnItemClickListener( new SpinnerItemClickListener( this, dialog));
    		if ( spinnerLl != null) {
    			// Must run before setContentView.
    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dialog.setContentView(spinnerLl);
    			dialog.setCanceledOnTouchOutside(true);
    			android.view.WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
    			
    			DisplayMetrics metrics = UBActivity.getDisplayMetrics( activity);

    			// 0.33 inch per label plus one extra row, capped at 2.1 inches. At 320 dpi, 3
    			// labels give 422 pixels and 10 labels hit the 672 cap.
    			wmlp.height = Math.min( (int)( 0.33 * ( this.labels.size() + 1) * metrics.densityDpi), (int)( metrics.densityDpi * 2.1));
    			// At 320 dpi on a 600 px wide screen, min(672, 560) = 560.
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
