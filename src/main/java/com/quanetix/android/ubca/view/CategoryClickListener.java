/*
 * Handles a tap on a category. When UBActivity reports network type -1, it only shows the
 * no-connection dialog. Otherwise tablets get the URL in a centred WebPanel dialog inside the
 * current activity, and other devices start WebActivity for a result. The panel and activity
 * fields are package-visible because DialogDismissListener reads the activity when the tablet
 * dialog closes.
 */
package com.quanetix.android.ubca.view;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.WebActivity;
import com.quanetix.android.ubca.category.JournalCategory;

/**Opens the URL in a {@link WebPanel} dialog on tablets, otherwise in {@link WebActivity}.*/
final class CategoryClickListener implements View.OnClickListener {

    final IndexNodeView panel;
    final UBActivity activity;
    private String url;
    private JournalCategory category;

    CategoryClickListener(IndexNodeView container, UBActivity activity, String url, JournalCategory category) {
        panel = container;
        this.activity = activity;
        this.url      = url;
        this.category = category;
    }

    public final void onClick(View v) {
        
        //if no connection, we can't do anything
        if (UBActivity.getNetworkType(activity) == -1) {
            UBActivity.createNoConnectionDialog(activity).show();
        }

        else if (activity.isTabletFlag()) {
                //on tablets, stay inside this activity and display the content in a WebPanel dialog
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WebPanel webPanel = new WebPanel(activity, url);
                dialog.setContentView(webPanel.getLayout());
                dialog.setCanceledOnTouchOutside(true);
                // Dismissing the dialog, including by a touch outside it, runs
                // DialogDismissListener, which passes this listener's activity to
                // IndexNodeView.finishWithSyncStart.
                dialog.setOnDismissListener(new DialogDismissListener(this));
                
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                DisplayMetrics dims = UBActivity.getDisplayMetrics(activity);
                // The dialog is a square whose side is the shorter screen edge minus 70 pixels; on
                // an 800x1280 display that is 730x730.
                int length = Math.min(dims.widthPixels, dims.heightPixels) - 70;
                params.gravity       = Gravity.CENTER;
                params.width         = length;
                params.height        = length;
                params.dimAmount     = 0.5f;
                // Assigning flags replaces the window's existing flags rather than adding to them.
                // dimAmount takes effect only because FLAG_DIM_BEHIND is among them.
                params.flags         = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

                dialog.getWindow().setAttributes(params);
                dialog.show();

        } else {
                Intent intent = new Intent();
                intent.putExtra(ExtraKey.category.name(), category);
                intent.putExtra(ExtraKey.url.name(),      url);
                intent.setClass(activity, WebActivity.class);
                // Uses request code 0. The category and url extras are keyed by the names of the
                // ExtraKey constants.
                activity.startActivityForResult(intent, 0);
        }
    }
}
