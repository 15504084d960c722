/*
 * Shows a record in a RecordView whose layout is chosen by screen shape, and hosts the popups
 * opened from it. The single popupDialog field holds whichever popup is current, and each show
 * method dismisses a showing one before replacing it. Three Handlers, each wrapping a callback
 * bound to this activity, are handed to RecordView and RecordReceiver. onCreate needs intent
 * extras: it runs init before creating the receiver and showing the record. A configuration change
 * reruns init, which keeps the existing RecordView and attaches it to the new layout.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetix.android.ubca.adapter.RecordListModel;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.receiver.RecordReceiver;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.resources.ResourceSet;
import com.quanetix.android.ubca.utility.ClickFeedbackListener;
import com.quanetix.android.ubca.view.ContentPageHelper;
import com.quanetix.android.ubca.view.MediaPlayerHelper;
import com.quanetix.android.ubca.view.PopupContent;
import com.quanetix.android.ubca.view.RecordView;

import java.util.ArrayList;

public class RecordActivity extends UBActivity {

	/**
	 * Created by the first init and reused by later ones, so a rotation only swaps its layout.
	 */
	RecordView recordView = null;
	/**
	 * Set to null in onCreate when the receiver reports itself inactive; null also turns off the
	 * copy-text toast and the unregister in onDestroy.
	 */
	RecordReceiver recordReceiver = null;
    /**
     * The one current popup: every show method, playAudio and the survey menu item assign it, and
     * onConfigurationChanged dismisses it before rebuilding.
     */
    Dialog popupDialog = null;

	/* handlers */
    private Handler dataHandler = new Handler(new RecordErrorHandler(this));
    private Handler uiHandler = new Handler(new RecordLinkHandler(this));
    private Handler searchHandler = new Handler(new RecordSectionsHandler(this));

	/**
	 * Shows the glimpse popup for the given text.
	 */
	public static void showGlimpseDialog(RecordActivity activity, String text) {
		// Dismissing first keeps the old popup from being left on screen once the field points to
		// the new one.
		if (activity.popupDialog != null && activity.popupDialog.isShowing())
			activity.popupDialog.dismiss();

		LinearLayout glimpseLL = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.glimpse_ll, null);
		activity.recordReceiver.fillGlimpse(glimpseLL, text);
		FrameLayout fl = new FrameLayout(activity);
		fl.removeAllViews();
		fl.addView(glimpseLL);
		// Text popups use the no-heading style; the list popups below use the heading style.
		activity.popupDialog = new Dialog(activity, R.style.no_heading_dialog_style);
		activity.popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.popupDialog.setContentView(fl);
		activity.popupDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams attributes = activity.popupDialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics are read on each call, so the height cap follows the current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		/* at most 2.5 inches high, and never taller than the screen */
		attributes.height = Math.min((int)(2.5 * dm.densityDpi), dm.heightPixels - 40);
		attributes.gravity = 17;
		attributes.dimAmount = 0.5f;
		attributes.flags = 514;
		// Changes to the attributes take effect only once they are handed back through
		// setAttributes.
		activity.popupDialog.getWindow().setAttributes(attributes);
		activity.popupDialog.show();
	}

	/**
	 * Shows the list of crosslinks in a popup.
	 */
	static void showCrosslinksDialog(RecordActivity activity, ArrayList list) {
		if (activity.popupDialog != null && activity.popupDialog.isShowing())
			activity.popupDialog.dismiss();

		activity.popupDialog = new Dialog(activity, R.style.heading_dialog_style);
		LinearLayout crosslinksLL = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.crosslinks_ll, null);
		ListView crosslinksLV = (ListView)crosslinksLL.findViewById(R.id.crosslinks_lv);
		// The raw list is loaded into a fresh adapter, and taps on its rows go to
		// RecordListItemClickListener.
		RecordListModel adapter = new RecordListModel(activity);
		adapter.restoreRecords(list);
		crosslinksLV.setAdapter(adapter);
		crosslinksLV.setOnItemClickListener(new RecordListItemClickListener(activity));
		activity.popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.popupDialog.setContentView(crosslinksLL);
		activity.popupDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams attributes = activity.popupDialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Same cap as the glimpse popup: at 240 dpi on an 800-pixel-tall screen this is min(600,
		// 760) = 600 pixels; at 160 dpi on a 480-pixel screen it is min(400, 440) = 400.
		attributes.height = Math.min((int)(2.5 * dm.densityDpi), dm.heightPixels - 40);
		attributes.gravity = 17;
		attributes.dimAmount = 0.5f;
		attributes.flags = 514;
		activity.popupDialog.getWindow().setAttributes(attributes);
		activity.popupDialog.show();
	}

	/**
	 * Shows a popup list of the given choices.
	 */
	static void showChoiceDialog(RecordActivity activity, String[] choices) {
		if (activity.popupDialog != null && activity.popupDialog.isShowing())
			activity.popupDialog.dismiss();

		activity.popupDialog = new Dialog(activity, R.style.heading_dialog_style);
		// ContentPageHelper builds the rows from the choices, and clicks on them go to
		// RecordOptionClickListener.
		LinearLayout choiceLL = ContentPageHelper.createSectionsLayout(activity, choices, new RecordOptionClickListener(activity));
		activity.popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.popupDialog.setContentView(choiceLL);
		activity.popupDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams attributes = activity.popupDialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		attributes.height = Math.min((int)(2.5 * dm.densityDpi), dm.heightPixels - 40);
		attributes.gravity = 17;
		attributes.dimAmount = 0.5f;
		attributes.flags = 514;
		activity.popupDialog.getWindow().setAttributes(attributes);
		activity.popupDialog.show();
	}

	/**
	 * Shows a popup list built from the record view, if there is one to show.
	 */
	static void showRecordViewDialog(RecordActivity activity) {
		if (activity.popupDialog != null && activity.popupDialog.isShowing())
			activity.popupDialog.dismiss();

		activity.popupDialog = new Dialog(activity, R.style.heading_dialog_style);
		// Picks from this list come back through a new Handler wrapping RecordLoadHandler, not
		// through the activity's own three handlers.
		LinearLayout listLL = ContentPageHelper.createRecentlyViewedLayout(activity, activity.recordView,
				new Handler(new RecordLoadHandler(activity)));
		// createRecentlyViewedLayout may return null when there is nothing to list; then no dialog is shown,
		// though popupDialog already points to the unshown one.
		if (listLL != null) {
			activity.popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.popupDialog.setContentView(listLL);
			activity.popupDialog.setCanceledOnTouchOutside(true);
			WindowManager.LayoutParams attributes = activity.popupDialog.getWindow().getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			attributes.height = Math.min((int)(2.5 * dm.densityDpi), dm.heightPixels - 40);
			attributes.gravity = 17;
			attributes.dimAmount = 0.5f;
			attributes.flags = 514;
			activity.popupDialog.getWindow().setAttributes(attributes);
			activity.popupDialog.show();
		}
	}

	/**
	 * Shows the popup content for the given text.
	 */
	static void showContentDialog(RecordActivity activity, String text) {
		if (activity.popupDialog != null && activity.popupDialog.isShowing())
			activity.popupDialog.dismiss();

		// The dismiss listener is given this same content object, whose view is the one shown in
		// the popup.
		PopupContent content = new PopupContent(activity, text);
		activity.popupDialog = new Dialog(activity, R.style.no_heading_dialog_style);
		FrameLayout fl = new FrameLayout(activity);
		fl.addView(content.getView());
		activity.popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.popupDialog.setContentView(fl);
		activity.popupDialog.setCanceledOnTouchOutside(true);
		// Unlike the list popups, no height or gravity is set here, so the window keeps the size
		// its style gives it.
		WindowManager.LayoutParams attributes = activity.popupDialog.getWindow().getAttributes();
		attributes.dimAmount = 0.5f;
		attributes.flags = 514;
		activity.popupDialog.getWindow().setAttributes(attributes);
		activity.popupDialog.setOnDismissListener(new PopupDismissListener(activity, content));
		activity.popupDialog.show();
	}

	/**
	 * Plays the audio at the given url in a popup player; closing the popup stops it.
	 */
	final void playAudio(String url) {
		if (popupDialog != null && popupDialog.isShowing())
			popupDialog.dismiss();

		// The helper supplies the player layout, and the dismiss listener is given the same
		// helper.
		MediaPlayerHelper helper = new MediaPlayerHelper(this, url);
		popupDialog = new Dialog(this, R.style.no_heading_dialog_style);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(helper.getLayout());
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.setOnDismissListener(new DialogDismissListener2(this, helper));
		popupDialog.show();
	}

	/**
	 * Set initial view. 
	 */
	@Override
	public final void init() {		
		LayoutInflater lif = getLayoutInflater();
		
    	/* setup and display the record view */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout rl = null;
		
		/* separate layouts for landscape and portrait */
		boolean isLand = dm.heightPixels < dm.widthPixels;
		if (isLand)
			rl = (RelativeLayout)lif.inflate(R.layout.record_view_rl_land, null);
		else
			rl = (RelativeLayout)lif.inflate(R.layout.record_view_rl, null);
		
		// The content view must be set before the findViewById calls below, since they search it.
		setContentView(rl);
		
    	if (recordView == null)
    		recordView = new RecordView(this, rl, uiHandler, searchHandler);
    	else
    		recordView.attachLayout(rl);
		
		recordView.registerContextMenu(this);

        // The category image, the title and the search button each get a listener bound to this
        // activity; ClickFeedbackListener adds touch feedback to the image.
        ImageView categoryIV = (ImageView)findViewById(R.id.category_iv);
        categoryIV.setOnClickListener(new RecordDoneClickListener(this));
        categoryIV.setOnTouchListener(new ClickFeedbackListener());
        
        TextView titleTV = (TextView)findViewById(R.id.record_title_tv);
        titleTV.setOnClickListener(new RecordReloadClickListener(this));

		Button searchB = (Button)findViewById(R.id.search_b);
		searchB.setOnClickListener(new RecordSearchClickListener(this));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Bundle extras = null;
		
		if (data != null)
			extras = data.getExtras();
		
		// A returned record replaces the one on display; any other result is passed up.
		Record r = extras == null ? null : (Record)extras.get(ExtraKey.record.name());
		if (r != null) {
			/* show the record that was returned */
			recordView.showRecord(r);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}	
	
	
    /**
     * This gets called automatically when the display changes orientation
     * (from landscape to portrait), etc.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /* the layout has changed, so rebuild the view */        
        if (popupDialog != null && popupDialog.isShowing())
            popupDialog.dismiss();
        
        // init inflates the layout for the new orientation, while the RecordView, receiver and
        // handlers stay as they are.
        init();

        /* now let the parent class handle the change too */
        super.onConfigurationChanged(newConfig);
    }
    

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must come before any setContentView, and init below sets the
        // content, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		/* get parameters from intent extras */
        Bundle extras = getIntent().getExtras();         
		// Without extras nothing is built: init never runs and recordView stays null.
		if (extras != null) {
			// init runs first so that recordView exists before showRecord is called on it.
			init();
			recordReceiver = new RecordReceiver(this, dataHandler, uiHandler);
			// An inactive receiver is dropped so that the later null checks skip it.
			if (!recordReceiver.isActive())
				recordReceiver = null;
	        Record r = (Record)extras.get(ExtraKey.record.name());
	        recordView.showRecord(r);
		}	                
    }
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The copy-text hint appears only while a receiver is active.
		if (recordReceiver != null)
			/* put up toast */
			Toast.makeText(this, this.getString(R.string.copy_text), Toast.LENGTH_LONG).show();
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		// The dialog id is used as a DialogId ordinal, so ids must match the enum's positions; an
		// id outside that range throws ArrayIndexOutOfBoundsException.
		DialogId value = DialogId.values()[id];
		
		switch (value) {
			case no_connection:
				ret = buildNoConnectionDialog(this, null, false);
				break;
			default:
				ret = super.onCreateDialog(id);
		}
		
		return ret;
	}

	

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		Record r = recordView.getCurrentRecord();

		if (r != null) {			
			Category cat = r.getCategory(this);
			if (cat != null) {
				/* offer the CME questions if the category has a CCL resource */
				ResourceDB db = ResourceDB.getInstance(this);				
				// The CME item appears only when the resource database has a "CCL" entry for the
				// current record's category name; the survey case below looks up the same entry.
				if (db.exists(this, cat.getName(), "CCL"))
					addMenuItem(menu, MenuId.survey, "CME Questions", R.drawable.cme);			
			}
		}
		

        // Only SDK 11 and later get the find item.
        if (Build.VERSION.SDK_INT > 10)
            addMenuItem(menu, MenuId.find_on_page, getString(R.string.find),
                    R.drawable.search_icon);

		return true;
	}
	
	
	@Override
	public void onDestroy() {
		// Only a receiver that stayed active is unregistered; inactive ones were set to null in
		// onCreate.
		if (recordReceiver != null)
			recordReceiver.unregister();

		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean isHandled = false;

        // Back first walks back through the record view, and falls through to the default handling
        // only when it cannot go back.
        if (keyCode == KeyEvent.KEYCODE_BACK && recordView.canGoBack()) {
            recordView.goBack();
            isHandled = true;
        }
        else
            isHandled = super.onKeyDown(keyCode, event);

        return isHandled;
    }

	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is used as a MenuId ordinal.
		MenuId menuId = MenuId.values()[item.getItemId()];
		
		switch (menuId) {
			case survey:
				LinearLayout ll = null;
				// Fallback page: if no entry is found or the set is pending, the popup shows this
				// empty document and catIdStr may stay null.
				String html = "<html></html>";				
				StringBuffer title = new StringBuffer();
				String catName = null;
				
				/* find the category id */
				ResourceDB db = ResourceDB.getInstance(this);
				ResourceEntry entry = db.findByExtra(this, recordView.getCurrentRecord().getCategory(this).getName(), "CCL");
				String catIdStr = null;

				if (entry != null) {
					// The entry text holds the numeric category id; whitespace is trimmed before
					// parsing, and non-numeric text makes parseInt throw NumberFormatException.
					catIdStr = entry.getText().trim();
					int catId = Integer.parseInt(catIdStr);
					ResourceSet jSet = ResourceSet.openById(this, catId);					

					// While the set reports pending, the empty page is kept.
					if (!jSet.isPending()) {
						String css = (String)jSet.get("an.css");
						
						// Built as a head with the set's CSS inlined, then the form markup and a
						// closing tag: "<html><head><style type=\"text/css\">" + css +
						// "</style></head>" + form + "</html>".
						html = "<html><head>" +
                                "<style type=\"text/css\">" + css + "</style>" +
                                "</head>";
						
						String form = (String)jSet.get("form.xml");
						
						html += form + "</html>";
						
						// A second lookup, by the numeric id, gives the name that is appended to
						// title.
						entry = db.findById(this, catId);
						catName = entry.getExtra();
						title.append(catName);
					}
				}
				
				// The survey web view is built inside ll, which is shown in a popup.
				ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);

				WebView webView = new WebView(this);
				// catIdStr reaches the client as null when no CCL entry was found.
				WebViewClient viewClient = 
					new SubmitWebViewClient(this, this, 0,
							"ui", catIdStr);
				webView.setWebViewClient(viewClient);
				// JavaScript is enabled on the web view before the form page is loaded.
				webView.getSettings().setJavaScriptEnabled(true);				
				// loadData renders the string itself as the page, with the given MIME type and
				// encoding.
				webView.loadData(html, "text/html", "utf-8");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.addView(webView, params);
				popupDialog = new Dialog(this, R.style.heading_dialog_style);
				popupDialog.setContentView(ll);
				popupDialog.show();
				
				break;
				
			case find_on_page:
				// Only reachable on SDK 11 and later, since the item is added only there.
				recordView.findInPage();
				break;
			default:
				break;
		}
		
		// The parent also sees every selection, including the ones handled above.
		return (super.onOptionsItemSelected(item));
	}	
}
