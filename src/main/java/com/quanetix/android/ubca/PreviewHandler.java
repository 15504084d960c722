/*
 * Builds the preview screen of MainActivity from a message. arg1 carries the preview status and
 * the data bundle carries an ACTION_LIST of InAppAction. Each call wires the preview and login
 * buttons. It then shows a no-actions text for status 1 or 2, or one inflated button per labelled
 * action. The listeners it creates read its package-visible activity, settings and progressLayout
 * fields.
 */
package com.quanetix.android.ubca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.ArrayList;

/**
 * Callback used by MainActivity to show the preview screen: either the in-app
 * action buttons or a message that no actions are available.
 */
final class PreviewHandler implements Handler.Callback {

    final MainActivity activity;
    /**
     * Hidden here, and shown again by PreviewClickListener while a key request runs.
     */
    final RelativeLayout progressLayout;
    private RelativeLayout mainLayout;
    final AppSettings settings;
    /**
     * Visible only alongside the action buttons; hidden whenever a no-actions text is shown.
     */
    private TextView boldTextView;

    PreviewHandler(MainActivity activity, RelativeLayout progressLayout,
                      RelativeLayout mainLayout, AppSettings settings,
                      TextView boldTextView) {
        this.activity = activity;
        this.progressLayout = progressLayout;
        this.mainLayout = mainLayout;
        this.settings = settings;
        this.boldTextView = boldTextView;
    }

    @Override
    public final boolean handleMessage(Message message) {

        Bundle bundle = message.getData();
        int previewStatus = message.arg1;
        // items is read only in the branch for status values other than 1 and 2.
        ArrayList<InAppAction> items = bundle != null ? bundle.getParcelableArrayList("ACTION_LIST") : new ArrayList<InAppAction>();

        progressLayout.setVisibility(View.GONE);

        Button previewButton = (Button) mainLayout.findViewById(R.id.preview_b);

        // setOnClickListener replaces any earlier listener, so repeated messages do not stack
        // handlers on these buttons.
        previewButton.setOnClickListener(new PreviewClickListener(this, previewButton));

        Button loginButton = (Button) mainLayout.findViewById(R.id.login_b);

        loginButton.setOnClickListener(new LoginClickListener(this));

        LinearLayout linearLayout = (LinearLayout) mainLayout
                .findViewById(R.id.in_app_actions_ll);
        TextView noActionsTextView = (TextView) mainLayout
                .findViewById(R.id.no_actions_tv);

        // Status 1 and 2 choose different no-actions texts. Any other value, for example 0, lists
        // the actions.
        if (previewStatus == 1) {
            noActionsTextView.setVisibility(View.VISIBLE);
            noActionsTextView
                    .setText(R.string.no_actions_message_unbound);
            boldTextView.setVisibility(View.GONE);
        } else if (previewStatus == 2) {
            noActionsTextView.setVisibility(View.VISIBLE);
            noActionsTextView
                    .setText(R.string.no_actions_message_google);
            boldTextView.setVisibility(View.GONE);
        } else {
            //
            // Add a button for each in-app action that has a label.
            //
            noActionsTextView.setVisibility(View.GONE);
            boldTextView.setVisibility(View.VISIBLE);
            // Actions with a null label are skipped. Buttons are appended after whatever
            // linearLayout already holds.
            for (InAppAction item : items) {
                String title = item.getLabel();

                if (title != null) {
                    // Each action gets its own inflated preview_fl frame. Its preview_b id matches
                    // the main preview button's, but the lookup runs on the new frame, so it finds
                    // the inflated button.
                    FrameLayout layout = (FrameLayout) activity
                            .getLayoutInflater().inflate(R.layout.preview_fl, null);
                    Button button = (Button) layout
                            .findViewById(R.id.preview_b);
                    button.setText(title);
                    // The listener gets this handler so it can reach the activity when it starts
                    // the purchase.
                    button.setOnClickListener(new ActionClickListener(
                            this, item));

                    linearLayout.addView(layout);
                }
            }
        }
        return false;
    }
}
