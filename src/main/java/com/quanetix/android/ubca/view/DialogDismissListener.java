/*
 * Reacts to the closing of the tablet web dialog opened by CategoryClickListener by passing that
 * listener's activity to IndexNodeView.finishWithSyncStart.
 */
package com.quanetix.android.ubca.view;

import android.content.DialogInterface;

/**Called when the tablet web dialog is dismissed.*/
final class DialogDismissListener implements DialogInterface.OnDismissListener{

    private CategoryClickListener owner;

    DialogDismissListener(CategoryClickListener categoryClickListener) {
        this.owner = categoryClickListener;
    }

    public final void onDismiss(@SuppressWarnings("unused") 
            DialogInterface dialog) {
        
        IndexNodeView.finishWithSyncStart(owner.activity);
    }
}
