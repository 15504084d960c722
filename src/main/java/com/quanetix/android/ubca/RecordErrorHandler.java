/*
 * Shows the error text carried in msg.obj as a notice dialog on the record screen. Any popup
 * dialog that is still showing is closed first, so the notice is not hidden behind it.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class RecordErrorHandler implements Handler.Callback
{

   private RecordActivity activity;

   RecordErrorHandler(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      if (activity.popupDialog != null && activity.popupDialog.isShowing()) {
         activity.popupDialog.dismiss();
      }
      UBActivity.showNoticeDialog(activity, (String) msg.obj, null);
      return false;
   }
}
