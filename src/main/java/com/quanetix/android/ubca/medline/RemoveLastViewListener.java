/*
 * Click handler that closes the sign-in web view: it removes the last child of the listener's
 * owner, re-enables both buttons and clears the webView reference.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;

// Listener for removing the sign in web view
final class RemoveLastViewListener implements View.OnClickListener {
    private SignInClickListener owner;

    RemoveLastViewListener(SignInClickListener clickListener) { owner = clickListener; }

    @Override
    public final void onClick(View view) {
        this.owner.owner.removeViewAt(this.owner.owner.getChildCount() - 1);
        this.owner.owner.createAccountButton.setEnabled(true);
        this.owner.owner.signInButton.setEnabled(true);
        this.owner.owner.webView = null;
    }
}
