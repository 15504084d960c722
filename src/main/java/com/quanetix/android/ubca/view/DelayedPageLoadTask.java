package com.quanetix.android.ubca.view;

import java.util.TimerTask;

final class DelayedPageLoadTask extends TimerTask
    {
    private LoadingFinishedCallback owner;

    DelayedPageLoadTask(LoadingFinishedCallback callback)
        {
        owner = callback;
        }

    @Override
    public final void run()
        {
        // Runs on the timer thread, so the load is posted to the WebView's UI thread; pendingUrl
        // is cleared so the next finish does not reload it.
        final RecordView view = owner.owner;
        view.webView.post(new Runnable()
            {
            public void run()
                {
                view.webView.loadUrl(view.pendingUrl);
                view.pendingUrl = null;
                }
            });
        }
    }
