/*
 * Fades a FastScrollView's scrollbar thumb over 200 ms. The first run starts the fade. Each later
 * run repaints the thumb strip while alpha stays above zero. Once alpha reaches zero, run resets
 * and reports completion to the view. When not fading, getAlpha gives 255.
 */
package com.quanetix.android.ubca.utility;

import android.os.SystemClock;

public final class ScrollbarFader implements Runnable {
    boolean fading;
    private long fadeDuration;
    private long fadeStart;
    private FastScrollView view;

    public ScrollbarFader(FastScrollView webView) {
        view = webView;
    }

    final int getAlpha() {
        int alpha;
        long now;
        if (!fading) {
            alpha = 255; 
        } else {
            now = SystemClock.uptimeMillis();
            // Past the window, alpha is clamped to 0. Exactly at 200 ms the formula also gives 255
            // - 255 = 0.
            if (now > fadeStart + fadeDuration) {
                alpha = 0;
            } else {
                // Linear drop, e.g. 100 ms into the fade: 255 - 100*255/200 = 255 - 127 = 128.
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
        if (getAlpha() > 0) {
            // Some alpha to fade, continue
            int top = view.mThumbTop;
            int width = view.getWidth();
            // Only the thumb's tab rectangle at the right edge is repainted.
            view.invalidate(width - view.mTabWidth, top, width, top + view.mTabHeight);
        } else {
            fading = false;
            FastScrollView.onFadeComplete(view);
        }
    }

}
