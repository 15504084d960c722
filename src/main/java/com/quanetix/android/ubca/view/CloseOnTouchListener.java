/*
 * Touch listener that closes the drawer's panel on any touch and returns false, so the view still
 * gets the event.
 */
package com.quanetix.android.ubca.view;

import android.view.MotionEvent;
import android.view.View;

final class CloseOnTouchListener implements View.OnTouchListener
{
    private IndexPanel drawer;

    CloseOnTouchListener(IndexPanel drawer) {
        this.drawer = drawer;
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        drawer.setPanelOpen(false, true);
        return false;
    }
}
