/*
 * Builds a web page panel from an inflated layout: a web view, a progress wheel, a title, a back
 * button and a done button. The web view stays hidden behind the wheel until SignInWebViewClient
 * decides to show it. Page scripts reach native code through a JavaScript interface named DATAOUT.
 * Activation URLs are first fetched in the background by HttpFetchTask. WebDataCallback then
 * either forwards the JSON found in the reply or falls back to loading the page.
 */
package com.quanetix.android.ubca.utility;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

/**
 * Manages an embedded web view to be included in other class
 * implementations. Adds a back button.
 */
public final class SignInWebView {

    WebView webView;
    private RelativeLayout layout;

    public SignInWebView(UBActivity activity, String url, Handler handler, int msgId) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        this.layout = (RelativeLayout) layoutInflater.inflate(R.layout.web_with_nav_rl, null);

        this.progressWheel = (RelativeLayout) this.layout.findViewById(R.id.progress_wheel_rl);
        // The wheel shows while the web view is hidden; the client hides the wheel when a page
        // finishes.
        this.progressWheel.setVisibility(View.VISIBLE);

        // create the webView with its event listeners...
        this.webView = (WebView) this.layout.findViewById(R.id.wv);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.setVisibility(View.GONE);

        // provide a back button, and text view for title...hiding the forward button
        Button forwardButton = (Button) this.layout.findViewById(R.id.forward_b);
        forwardButton.setVisibility(View.GONE);
        this.backButton = (Button) this.layout.findViewById(R.id.back_b);
        this.titleView = (TextView) this.layout.findViewById(R.id.web_title_tv);
        this.doneButton = (Button) this.layout.findViewById(R.id.done_b);
        
        this.backButton = (Button) this.layout.findViewById(R.id.back_b);
        // Disabled until the view has history; BackButtonListener and onPageFinished update it
        // from canGoBack.
        this.backButton.setEnabled(false);
        this.backButton.setOnClickListener(new BackButtonListener(this));

        this.handler = handler;
        
        // The interceptor reports to the caller's handler with msgId. Any URL it posts to the
        // inner handler goes through LoadUrlCallback back to loadPage.
        this.interceptor = new FunctionCallInterceptor(handler, msgId, new Handler(new LoadUrlCallback(this, activity)));
        this.webView.addJavascriptInterface(this.interceptor, "DATAOUT");
        
        // For activation URLs, the page is fetched off the UI thread first. The reply arrives on
        // this thread's looper through WebDataCallback.
        if (url.contains("apis/activate-account")) {
            Log.i("jjj", "SignInWebView gettingWebData");
            Handler responseHandler = new Handler(new WebDataCallback(this, msgId, handler, activity, url));
            Thread thread = new Thread(new HttpFetchTask(url, activity, responseHandler));
            thread.start();
        }
        else {
            Log.i("jjj", "SignInWebView calling init, url: " + url);
            this.loadPage(activity, url);
        }
    }
    
    /**
     * Called on each load, so every call installs a new client and touch listener, replacing the
     * previous ones.
     */
    final void loadPage(UBActivity activity, String url) {
        this.webView.loadUrl(url);
        this.webView.setWebViewClient(new SignInWebViewClient(this, activity));
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.setOnTouchListener(new FocusOnTouchListener(this));
        
    }
    
    
    /**
     * Package-private so the helper listeners and clients in this package can update them
     * directly.
     */
    RelativeLayout progressWheel;
    Handler handler;
    FunctionCallInterceptor interceptor;
    Button backButton;
    TextView titleView;
    private Button doneButton;

    public void setDoneListener(View.OnClickListener listener) {
        this.doneButton.setOnClickListener(listener);
    }

    public RelativeLayout getLayout() {
        return this.layout;
    }

    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    public void hideNavButtons() {
        if (this.backButton != null) {
            this.backButton.setVisibility(View.GONE);
        }
        if (this.doneButton != null) {
            this.doneButton.setVisibility(View.GONE);
        }
    }

    public void goBack() {
        this.webView.goBack();
    }
}
