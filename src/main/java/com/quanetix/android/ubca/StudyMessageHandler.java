/*
 * Routes a tap on study content to an action chosen from the navigation type and links in the
 * message's data bundle. Audio plays inside the activity and video opens VideoActivity. For other
 * types, the first link present wins, in this order: image list, web link, mail address, phone
 * number. When none of these is present, the Record in the message's obj opens in RecordActivity
 * with the top back button enabled.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.view.BundleKey;
import com.quanetix.android.ubca.view.ContentPageHelper;
import com.quanetix.android.ubca.view.HomeSection;

final class StudyMessageHandler implements Handler.Callback {

	StudyMessageHandler(GraspStudyActivity a) {
		activity = a;
	}

	private GraspStudyActivity activity;

	@Override
    public final boolean handleMessage(Message msg) {
    	Bundle data = msg.getData();
    	HomeSection t = ContentPageHelper.getNavigationType(data);
    	switch (t) {
    	case audio_media_player:
    		String amUrl = data.getString(BundleKey.AUDIO_MEDIA_URL.name());
    		activity.playAudio(amUrl);
    		break;
    	case video_media_player:
    		final Intent intent = new Intent();
			intent.setClass(activity, VideoActivity.class);
    		String vmUrl = data.getString(BundleKey.VIDEO_MEDIA_URL.name());
			intent.putExtra(ExtraKey.url.name(), vmUrl);
			activity.startActivity(intent);
    		break;
    	default:
    		// Images take priority, and the break inside this branch skips every later link check.
    		String[] images = data.getStringArray(BundleKey.IMAGE_LINK_INFO.name());
    		if (images != null) {
    			final Intent imageIntent = new Intent();
    			imageIntent.setClass(activity, ImageActivity.class);
    			imageIntent.putExtra(ExtraKey.image_link_info.name(), images);
    			activity.startActivity(imageIntent);
    			break;
    		}
    		String weblink = data.getString(BundleKey.WEB_LINK.name());
    		String internalWeblink = data.getString(BundleKey.INTERNAL_WEB_LINK.name());
    		// When both links are present, the plain web link replaces the internal one, so the
    		// plain link is the page opened.
    		if (weblink != null || internalWeblink != null) {
    			if (weblink != null) {
    				internalWeblink = weblink;
    			}
    			final int type = UBActivity.getNetworkType(activity);
    			// A network type of -1 is treated as no connection, so the no_connection dialog is
    			// shown instead of the page.
    			if (type == -1) {
					activity.showDialog(DialogId.no_connection.ordinal());
    			} else {
    				InAppBilling.launchWeb(internalWeblink, activity);
    			}
    			break;
    		}
        	String mailto = data.getString(BundleKey.MAILTO.name());
    		if (mailto != null) {
    			UBActivity.sendMailFromUrl(mailto, activity);
    			break;
    		}
        	String phone = data.getString(BundleKey.PHONE.name());
    		if (phone != null) {
    			UBActivity.dialPhone(phone, activity);
    			break;
    		}
        	// Reached only when the bundle has no image, web, mail or phone link; obj must then
        	// hold a Record or null.
        	Record record = (Record)msg.obj;
        	final Intent recordIntent = new Intent();
        	recordIntent.setClass(activity, RecordActivity.class);
        	recordIntent.putExtra(ExtraKey.record.name(), record);
        	recordIntent.putExtra(ExtraKey.enable_top_back.name(), true);
            activity.startActivityForResult(recordIntent, 0);
    		break;
        }
	    return false;
    }

}
