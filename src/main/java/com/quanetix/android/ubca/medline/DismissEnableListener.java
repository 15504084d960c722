package com.quanetix.android.ubca.medline;

import android.content.DialogInterface;

// Listener used to re-enable buttons when a dialog is dismissed
final class DismissEnableListener implements DialogInterface.OnDismissListener {
    private SignInView owner;

    DismissEnableListener(SignInView signInView) { owner = signInView; }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Re-enables both buttons once the dialog closes, whether it was dismissed by a response
        // or by the user.
        this.owner.createAccountButton.setEnabled(true);
        this.owner.signInButton.setEnabled(true);
    }
}
