/*
 * Receives the body text fetched by HttpFetchTask. If JSON can be pulled from it, the JSON goes to
 * the caller's handler tagged with msgId in arg1. Otherwise the URL is loaded in the web view.
 */
package com.quanetix.android.ubca.utility;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

final class WebDataCallback implements Handler.Callback {
    private int msgId;
    private Handler handler;
    private UBActivity activity;
    private String url;
    private SignInWebView owner;
    
    WebDataCallback(SignInWebView owner, int msgId, Handler handler, UBActivity activity, String url) {
        this.owner = owner;
        this.msgId = msgId;
        this.handler = handler;
        this.activity = activity;
        this.url = url;
    }
    
    @Override
    public final boolean handleMessage(Message resultMsg) {
        String content = (String)resultMsg.obj;
        // A null body from a failed fetch skips extraction and takes the page-loading path.
        String json = content == null ? null : FunctionCallInterceptor.extractJson(content);
        if (json != null) {
            Message msg = new Message();
            msg.obj = (Object) json;
            msg.arg1 = this.msgId;
            this.handler.sendMessage(msg);
        }
        else {
            this.owner.loadPage(this.activity, this.url);
        }
        
        return false;
    }
}
