/*
 * Opens the record activity's record chooser dialog whenever this view is clicked.
 */
package com.quanetix.android.ubca;

import android.view.View;

final class RecordReloadClickListener implements View.OnClickListener
{

   private RecordActivity activity;

   RecordReloadClickListener(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v)
   {
      RecordActivity.showRecordViewDialog(activity);
   }

}
