/*
 * On dismiss, takes the popup's web view out of whatever layout holds it and destroys it; the
 * UBActivity argument is ignored and only the PopupContent is kept.
 */
package com.quanetix.android.ubca;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quanetix.android.ubca.view.PopupContent;

/**
 * An OnDismissListener that releases the popup content when its dialog closes.
 */
final class PopupDismissListener implements DialogInterface.OnDismissListener {

    private PopupContent content;

    // constructor; the activity is not needed
    PopupDismissListener(UBActivity act, PopupContent cont) {
        content = cont;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onDismiss
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Take the content view out of the closed dialog and free its web view.
     * 
     * @param dialog the dialog that was dismissed
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The view must still have a parent and be a WebView; it is detached before destroy so the
        // WebView is out of the view tree first.
        View view = content.getView();
        ((ViewGroup) view.getParent()).removeView(view);
        ((WebView) view).destroy();
    }
}
