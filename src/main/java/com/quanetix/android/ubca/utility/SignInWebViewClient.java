/*
 * Drives the sign-in web view's page lifecycle. Each finished page updates the wheel, the back
 * button and the title. Result pages, picked by URL, are hidden and scraped through DATAOUT script
 * calls into the interceptor. All other pages are shown. Mail and phone links are handed to the
 * app instead of the web view.
 */
package com.quanetix.android.ubca.utility;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.RecordViewClient;
import com.quanetix.android.ubca.view.BundleKey;

final class SignInWebViewClient extends WebViewClient {
    
    private SignInWebView owner;
    private UBActivity activity;
        
    SignInWebViewClient(SignInWebView owner, UBActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.i("jjj", "SignInWebView onPageFinished, url: " + url);
        this.owner.progressWheel.setVisibility(View.GONE);

        this.owner.backButton.setEnabled(this.owner.webView.canGoBack());
        String title = this.owner.webView.getTitle();
        String myUrl = this.owner.webView.getUrl();
        if (((myUrl != null) && ((title == null) || (title.length() == 0))) && myUrl.contains(".svg")) {
            title = this.owner.webView.getContext().getString(R.string.grapherence); //set new style title
        }
        // The title uses the same .svg fallback as BackButtonListener.
        this.owner.titleView.setText(title);

        
        // Pages whose URL ends in "jop" or contains login-api or apis/account-update are treated
        // as result pages to scrape rather than show.
        if (url.endsWith("jop") || url.contains("login-api") || url.contains("apis/account-update")) {

            // When no login method is set, an account-update page is answered from the stored
            // activation key. A JSON string is built and sent to the owner's handler without
            // running any script. Unlike WebDataCallback, arg1 is left at 0 here.
            if (UBActivity.hasEmptyLoginMethod(activity) && url.contains("apis/account-update")) {
                ActivationInfo ai = ActivationInfo.getInstance(activity);
                if (ai != null && ai.getActivatedKey() != null) {
                    String activation_key = ai.getActivatedKey();
                    if (activation_key != null && activation_key.length() > 0) {
                        String json = "{\"customer_key\": \"" + activation_key  + "\", \"key_status\": \"active\", \"activation_url\": \"" + "http://www.clinicalref.example/apis/activate-account?akey=" + activation_key + "\" }";
                        Message msg = new Message();
                        msg.obj = (Object)json;
                        this.owner.handler.sendMessage(msg);
                        return;
                    }
                }
            }
            
            // The URL is stored on the interceptor before the two scripts below call back into it.
            this.owner.interceptor.setUrl(url);
            // The first script sends the page's serialized form fields, decoded, to
            // processFormData. The second sends the html element's inner markup to processHTML.
            view.loadUrl("javascript:window.DATAOUT.processFormData(decodeURIComponent($(\"form\").serialize()));");
            view.loadUrl("javascript:window.DATAOUT.processHTML(document.getElementsByTagName('html')[0].innerHTML);");
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap icon) {
        this.owner.progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Bundle bundle = new Bundle();
        // Special URLs fill the bundle. A mailto address or phone number is handled by the app and
        // the load is stopped. Any other special URL falls through to the default behaviour.
        if (RecordViewClient.handleSpecialUrl(this.activity, view, url, bundle, false, false)) {
            String mailtoEmail = bundle.getString(BundleKey.MAILTO.name());
            if (mailtoEmail != null) {
                UBActivity.sendMailFromUrl(mailtoEmail, this.activity);
                return true;
            }
            String phoneNumber = bundle.getString(BundleKey.PHONE.name());
            if (phoneNumber != null) {
                UBActivity.dialPhone(phoneNumber, this.activity);
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
