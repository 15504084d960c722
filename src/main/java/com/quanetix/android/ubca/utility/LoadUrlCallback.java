/*
 * Receives a URL string in a handler message and loads it into the owner's web view. Returning
 * false lets the handler's own handleMessage run as well.
 */
package com.quanetix.android.ubca.utility;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

final class LoadUrlCallback implements Handler.Callback {
    private UBActivity activity;
    private SignInWebView owner;
    
    LoadUrlCallback(SignInWebView owner, UBActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    @Override
    public final boolean handleMessage(Message msg) {
        String url = (String)msg.obj;
        this.owner.loadPage(this.activity, url);
        return false;
    }
}
