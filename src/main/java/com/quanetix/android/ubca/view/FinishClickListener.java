/*
 * Finishes the given UBActivity on any click; the IndexNodeView argument is accepted but not kept.
 */
package com.quanetix.android.ubca.view;

import android.view.View;

import com.quanetix.android.ubca.UBActivity;

/**Simply finishes the parent activity.*/
final class FinishClickListener implements View.OnClickListener {

    private UBActivity activity;

    FinishClickListener(@SuppressWarnings("unused") IndexNodeView container,
            UBActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.finish();
    }
}
