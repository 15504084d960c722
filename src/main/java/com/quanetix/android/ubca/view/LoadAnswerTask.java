package com.quanetix.android.ubca.view;

import android.webkit.WebView;

import java.util.TimerTask;

/**
 * Loads the linked answer url and clears it so the next loading-finished message does not flip and
 * load again.
 */
final class LoadAnswerTask extends TimerTask
{
	private ShowAnswerCallback callback;
	private WebView webView;

	LoadAnswerTask( ShowAnswerCallback callback, WebView webView )
	{
		this.callback = callback;
		this.webView = webView;
	}

	@Override
	public final void run()
	{
		// Runs on the timer thread, so the load is posted to the WebView's UI thread.
		webView.post( new Runnable()
		{
			public void run()
			{
				webView.loadUrl( callback.controller.answerUrl );
				callback.controller.answerUrl = null;
			}
		} );
	}
}
