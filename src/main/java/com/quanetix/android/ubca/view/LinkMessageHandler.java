package com.quanetix.android.ubca.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.ImageActivity;
import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;

/**
 * This handler takes care of handling the showing of a "regular" web link or
 * image.
 */
final class LinkMessageHandler implements Handler.Callback
{
	// The parent Activity used when opening a link or image.
	private UBActivity activity;

	/**
	 * Constructor that simply saves a reference to the parent activity.
	 * 
	 * @param cp the parent ContentPageHelper
	 * @param activity the parent Activity
	 */
	LinkMessageHandler(ContentPageHelper cp, UBActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Event handler for a clicked web link or image link.
	 * 
	 * @param msg the Message whose data holds the link information
	 * 
	 * @return always false
	 */
	public final boolean handleMessage(Message msg)
	{
		// getData never returns null on a Message, so the lookups below are always made on a
		// Bundle, even an empty one.
		Bundle b = msg.getData();

		String url = b.getString(BundleKey.WEB_LINK.name());
		String in_app_url = b.getString(BundleKey.INTERNAL_WEB_LINK.name());
		if(url != null || in_app_url != null)
		{
			// The web link takes precedence over the internal one.
			if(url != null)
				InAppBilling.launchWeb(url, activity);
			else
				InAppBilling.launchWeb(in_app_url, activity);
		}

		// If the link is an image, this String[] is not null, and the image
		// is opened in an ImageActivity.
		String[] ar = b.getStringArray(BundleKey.IMAGE_LINK_INFO.name());
		// This check is independent of the web link check, so one message can open both a browser
		// and an ImageActivity.
		if(ar != null)
		{
			Intent i = new Intent();
			i.setClass(activity, ImageActivity.class);
			i.putExtra(ExtraKey.image_link_info.name(), ar);
			activity.startActivity(i);

		}

		// Return "false" so that the event can be handled normally
		return false;
	}
}
