/*
 * Opens a share picker for the citation's pmid. On tablets it is a dim-backed dialog pinned to the
 * top right and sized from screen density. On other devices it is a titled AlertDialog. In both
 * cases the picker is handed its dialog.
 */
package com.quanetix.android.ubca.medline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;

final class ShareClickListener implements View.OnClickListener {
	private FullCitationView		owner;
	private UBActivity				activity;
	private Citation				citation;
	private MedlineCategory			category;

	ShareClickListener( FullCitationView		owner, 
						UBActivity			activity,
						Citation			citation,
						MedlineCategory		category) {
		this.owner = owner;
		this.activity = activity;
		this.citation = citation;
		this.category = category;
	}
	
	@Override
	public void onClick( View view) {
		if ( activity.isTabletFlag()) {
			// on tablets the share picker is shown in a dialog anchored at the top right
			final Dialog dialog = new Dialog( owner.activity, R.style.right_arrow_dialog_style);
			// The tablet path takes the activity and category from the owner view, not from this
			// listener's own fields.
			SharePickerView share = new SharePickerView( owner.activity.getBaseContext(), owner.activity, citation.getPmid(), owner.category);
			share.setDialog( dialog);
			// Android requires the window feature to be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout input_prompt_view = (LinearLayout) owner.activity.getLayoutInflater().inflate(R.layout.social_ll, null);
			input_prompt_view.addView( share);
			dialog.setContentView(input_prompt_view);
			dialog.setCanceledOnTouchOutside(true);
			android.view.WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			
			DisplayMetrics metrics = UBActivity.getDisplayMetrics( owner.activity);
			// factor scales offsets from a 160 dpi baseline. At 320 dpi factor is 2, so x = 120
			// and y = 100 pixels.
			float factor = metrics.densityDpi / 160.0f; 

			// Width is 2 inches and height 2.5 inches in pixels: 640 by 800 at 320 dpi.
			wmlp.width = metrics.densityDpi * 2;
			wmlp.height = (int)(2.5 * (float) metrics.densityDpi);
			wmlp.x = (int)(60 * factor);
			wmlp.y = (int)(50 * factor);
			
			// With TOP | RIGHT gravity, x and y are measured inward from the right and top edges.
			wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
			wmlp.dimAmount = 0.5f;
			wmlp.flags= WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		    // This later assignment is the one that applies, so the dim is 0.7.
		    wmlp.dimAmount = 0.7f;
			dialog.getWindow().setAttributes(wmlp);
			dialog.show();
		}
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder( activity);
			SharePickerView share = new SharePickerView( activity.getBaseContext(), activity, citation.getPmid(),
					category);
			alert.setTitle(R.string.social_choose);
			alert.setView( share);
			AlertDialog dialog = alert.create();
			// setDialog follows create because the AlertDialog exists only after create.
			share.setDialog( dialog);
			dialog.show();
		}
	}
}
