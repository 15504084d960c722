package com.quanetix.android.ubca.view;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;

/**
 * Click listener for a hyperlink that hands its url and Activity to InAppBilling.launchWeb; the
 * SyncView passed to the constructor is not kept.
 */
final class WebLinkClickListener implements View.OnClickListener
{
	// The URI to open
	private String url;

	// The Activity passed along when opening the url.
	private UBActivity activity;

	/**
	 * Constructor that simply saves the input parameters.
	 * 
	 * @param url the url to launch
	 * @param activity the Activity passed along when opening the url
	 */
	WebLinkClickListener(SyncView syncView, String url,
		UBActivity activity)
	{
		this.url = url;
		this.activity = activity;
	}

	/**
	 * Method called when the hyperlink is clicked.  Opens the url
	 * specified in the constructor with the saved Activity.
	 * 
	 * @param v the View that was clicked
	 */
	public final void onClick(View v)
	{
		// The url goes through unchanged, including null if the constructor was given null.
		InAppBilling.launchWeb(url, activity);
	}
}
