/*
 * Fades the scrollbar thumb of a FastScrollWebView over 200 ms. The first run stamps the start
 * time and begins fading. Later runs repaint only the thumb tab while alpha is positive, then
 * clear the flag and call onFadeComplete.
 */
package com.quanetix.android.ubca.utility;

import android.os.SystemClock;

public final class WebScrollbarFader implements Runnable {
    boolean fading;
    private long fadeDuration;
    private long fadeStart;
    private FastScrollWebView view;

    public WebScrollbarFader(FastScrollWebView webView) {
        view = webView;
    }

    final int getAlpha() {
        int alpha;
        long now;
        if (!fading) {
            alpha = 255;
        } else {
            now = SystemClock.uptimeMillis();
            if (now > fadeStart + fadeDuration) {
                alpha = 0;
            } else {
                alpha = (int) (255L - (now - fadeStart) * 255L / fadeDuration);
            }
        }
        return alpha;
    }

    @Override
    public final void run() {
        if (!fading) {
            // Start fading
            fadeDuration = 200L;
            fadeStart = SystemClock.uptimeMillis();
            fading = true;
            view.invalidate();
        }
        // A zero alpha ends the fade, so the next run starts a new one.
        if (getAlpha() > 0) {
            // Some alpha to fade, continue
            int top = view.mThumbTop;
            int width = view.getWidth();
            view.invalidate(width - view.mTabWidth, top, width, top + view.mTabHeight);
        } else {
            fading = false;
            FastScrollWebView.onFadeComplete(view);
        }
    }


}
