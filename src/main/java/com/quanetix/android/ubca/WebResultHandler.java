package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * A Handler.Callback to extract a url.
 */
 final class WebResultHandler implements Handler.Callback {

    private WebActivity activity;

    // constructor
    WebResultHandler(WebActivity act) {
        activity = act;
    }

    // ///////////////////////////////////////////////////////////////////////
    // handleMessage
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Extract a url and use it for setResult().
     * 
     * @param msg the Message object to handle
     */
    @Override
    public final boolean handleMessage(Message msg) {

        // msg.obj must be a String. A null url is passed on unchanged.
        String url = (String) msg.obj;
        Intent intent = new Intent();
        intent.putExtra(ExtraKey.url.name(), url);
        // Result code 1 with the url extra, the same result code that CategorySelectHandler uses.
        activity.setResult(Activity.RESULT_FIRST_USER, intent);
        activity.finish();

        return false;
    }
}
