package com.quanetix.android.ubca;

import android.view.View;

/**
 * An OnClickListener for TextViews.
 */
 final class ItemClickListener implements View.OnClickListener {

    private UBActivity activity;
    private String key;

    // constructor
    ItemClickListener(UBActivity act, String ke) {
        activity = act;
        key = ke;
    }

    // ///////////////////////////////////////////////////////////////////////
    // onClick
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Respond to click event for the TextView. Run the action for the key.
     * 
     * @param v the view clicked
     */
    @Override
    public final void onClick(View v) {
        // The key is fixed when the listener is made. All handling is done by the shared
        // UBActivity key action.
        UBActivity.sendSupportMail(activity, key);
    }
}
