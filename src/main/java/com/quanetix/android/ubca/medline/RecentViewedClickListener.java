/*
 * Shows the recently viewed list in a dialog. On click it hides the keyboard and inflates a list
 * backed by a SavedItemsAdapter. Item clicks go to a CitationClickListener that shares the
 * adapter, the search view's result handler and the dialog. The dialog is then sized and shown
 * centered over a dimmed background.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

final class RecentViewedClickListener implements View.OnClickListener {
	
	private MedlineSearchView medlineView;
	private UBActivity activity;

	RecentViewedClickListener(MedlineSearchView medlineView, UBActivity activity) {
		this.medlineView = medlineView;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//Close the keyboard
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		//Open the recently viewed list
        Handler clickHandler = medlineView.resultHandler;
        
        // prepare the Dialog box
        Dialog dialog = new Dialog(activity, R.style.heading_dialog_style);
        
        LinearLayout view = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.medl_recently_viewed_ll, null);        
        ListView list = (ListView)view.findViewById(R.id.recently_viewed_lv);
        
        
        // The search view's resultHandler goes to both the adapter and the item listener. This is
        // the same handler that SearchFormLoadCallback gives the search forms, so a chosen
        // citation reaches the same place a search result does.
        SavedItemsAdapter adapter = new SavedItemsAdapter(activity, false, null, clickHandler);
       	list.setBackgroundColor(Color.WHITE);
    	list.setAdapter(adapter);
       	list.setOnItemClickListener(new CitationClickListener(medlineView, adapter, clickHandler, dialog));
       	
        if (view != null) {
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialog.setContentView(view);
        	dialog.setCanceledOnTouchOutside(true);
        	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        	DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);
        	// Each side is 2.5 times the density in pixels, capped at the screen size less a
        	// 20-pixel margin on each edge. For example, at 320 dpi and 720 pixels wide, min(800,
        	// 680) gives 680.
        	params.width = Math.min((int)(2.5 * metrics.densityDpi), (metrics.widthPixels - (20 * 2)));
            params.height = Math.min((int)(2.5 * metrics.densityDpi), (metrics.heightPixels - (20 * 2)));
       	    params.gravity = Gravity.CENTER;
       	    params.dimAmount = 0.5f;
       	    // FLAG_DIM_BEHIND makes the window manager darken what lies behind the dialog by the
       	    // window's dimAmount.
       	    params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
       	    params.dimAmount = 0.7f;
       	    dialog.getWindow().setAttributes(params);
            dialog.show();
         }    		
	}

}
