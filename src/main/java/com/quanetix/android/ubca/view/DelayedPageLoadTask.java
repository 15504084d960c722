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
        // Runs on the timer thread, not the UI thread; pendingUrl is cleared so the next finish
        // does not reload it.
        owner.owner.webView.loadUrl(owner.owner.pendingUrl);
        owner.owner.pendingUrl = null;
        }
    }
