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
     * Take the content view out of the closed dialog and free a web view.
     * 
     * @param dialog the dialog that was dismissed
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        View view = content.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof WebView) {
            ((WebView) view).destroy();
        }
    }
}
