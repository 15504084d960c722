package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.license.LicenseStatus;
import com.quanetix.android.ubca.record.RecordMessage;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.util.HashMap;

/**
 * Sets up a WebView for a content page, with handlers for record and navigation links, plus static
 * helpers that build navigation lists.
 */
public class ContentPageHelper
{
	public ContentPageHelper()
	{
	}

	/**
	 * Constructor that creates the WebViewClient and loads the main index page
	 * or an individual record into the WebView.
	 * 
	 * @param activity
	 *          the activity that owns the WebView
	 * @param webView
	 *          the WebView that shows the content
	 * @param errorView
	 *          the view shown if the page fails to load
	 * @param sectionNavLayout
	 *          the section navigation layout
	 * @param contentURL
	 *          the URL of the main index page or individual record
	 */
	public ContentPageHelper(UBActivity activity, WebView webView, TextView errorView,
		RelativeLayout sectionNavLayout, String contentURL)
	{
		// Transparent background.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		HttpUtil.configureWebView(webView, activity);
		// Enabled after configureWebView so that this setting wins over anything configureWebView
		// sets.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Create a Map of handlers for our custom link types.
		HashMap linkHandlerMap = new HashMap();

		// Handler to open a related record in an IndexAndRecActivity.
		Handler h = new Handler(new RecordOpenHandler(this, activity));
		// Messages for new_rec links go to RecordOpenHandler and messages for navigation links go
		// to LinkMessageHandler, both looked up by RecordMessage key.
		linkHandlerMap.put(RecordMessage.new_rec, h);

		// Handler for custom hyper links
		h = new Handler(new LinkMessageHandler(this, activity));
		linkHandlerMap.put(RecordMessage.navigation, h);

		// Both views are reset before loading, so an error shown for an earlier load is hidden
		// again.
		webView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);

		// The client is set after loadUrl; events raised by this load before setWebViewClient runs
		// would miss the error handling and link routing.
		webView.loadUrl(contentURL);

		ErrorWebViewClient wvcLic = new ErrorWebViewClient(this, activity, linkHandlerMap, webView, errorView);
		webView.setWebViewClient(wvcLic);
	}

	/**
	 * License status of this page; LICENSED by default.
	 * 
	 * @return LicenseStatus status of the license
	 */
	public LicenseStatus getLicense()
	{
		// Always LICENSED here; subclasses can override this to report another status.
		return LicenseStatus.LICENSED;
	};

	/**
	 * This method creates a LinearLayout containing a ListView, and binds the
	 * history list of the passed in RecordView to that ListView. This is a
	 * utility method used by some of the activity classes.
	 * 
	 * @param activity
	 *          the activity that displays the ListView
	 * @param recordView
	 *          the record view that binds the history items to the ListView
	 * @param clickHandler
	 *          the handler that will take care of clicking on the items in the
	 *          ListView
	 * 
	 * @return the newly created LinearLayout, or null if the content could not
	 *         be bound
	 */
	public static LinearLayout createRecentlyViewedLayout(Activity activity,
		RecordView recordView, Handler clickHandler)
	{
		LinearLayout rv = (LinearLayout) activity.getLayoutInflater().inflate(
			R.layout.recently_viewed_ll, null);

		ListView lv = (ListView) rv.findViewById(R.id.recently_viewed_lv);
		// When bindHistoryList returns false the inflated layout is dropped and the caller
		// receives null, so callers must check for null.
		boolean contentBound = recordView.bindHistoryList(lv, clickHandler);
		if(contentBound)
		{
			return rv;
		}
		return null;
	}

	/**
	 * This method creates a LinearLayout that contains a ListView of section
	 * titles. This is a utility method used by some of the activity classes.
	 * 
	 * @param activity
	 *          the activity that displays the ListView
	 * @param sections
	 *          A String[], defines the list of section titles to be included in
	 *          the list
	 * @param itemClickListener
	 *          sets the OnItemClickListener for the listView
	 * @return the newly created LinearLayout
	 */
	public static LinearLayout createSectionsLayout(Activity activity,
		String[] sections, AdapterView.OnItemClickListener itemClickListener)
	{
		LinearLayout sectionsPage = (LinearLayout) activity.getLayoutInflater()
			.inflate(R.layout.sections_ll, null);
		ListView sectionsLV = (ListView) sectionsPage.findViewById(R.id.sections_lv);
		sectionsLV.setAdapter(new SectionsAdapter(activity, sections));
		sectionsLV.setOnItemClickListener(itemClickListener);
		return sectionsPage;
	}

	/**
	 * Utility method that allows us to check whether the bundle is set to go
	 * straight to one of our internal navigation Views (SECTIONS_NAV,
	 * CROSSLINKS_NAV, RECENTLY_VIEWED) or to a media player.
	 * 
	 * @param b
	 *          a bundle that might contain a flag asking to go to an internal
	 *          navigation page
	 * 
	 * @return the matching HomeSection, or HomeSection.none if the bundle is
	 *   null or asks for none of them
	 */
	public static HomeSection getNavigationType(Bundle b)
	{
		// Checks run in a fixed order and the first match wins; for example, a bundle with both
		// SECTIONS_NAV and AUDIO_MEDIA_URL gives sections.
		if(b != null)
		{
			if(b.getBoolean(BundleKey.SECTIONS_NAV.name()))
			{
				return HomeSection.sections;
			}
			if(b.getBoolean(BundleKey.CROSSLINKS_NAV.name()))
			{
				return HomeSection.crosslinks;
			}
			if(b.getBoolean(BundleKey.RECENTLY_VIEWED.name()))
			{
				return HomeSection.recently_viewed;
			}
			// The media types are chosen when the URL string is present, even if it is empty.
			if(b.getString(BundleKey.AUDIO_MEDIA_URL.name()) != null)
			{
				return HomeSection.audio_media_player;
			}
			if(b.getString(BundleKey.VIDEO_MEDIA_URL.name()) != null)
			{
				return HomeSection.video_media_player;
			}
		}
		return HomeSection.none;
	}
}
