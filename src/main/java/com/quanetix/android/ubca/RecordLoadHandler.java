/*
 * Displays a record that finished loading, which arrives in msg.obj. The record activity's popup
 * dialog is then dismissed, even when no record arrived.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.record.Record;

final class RecordLoadHandler implements Handler.Callback
{

   private RecordActivity activity;

   RecordLoadHandler(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      Record recordItem = (Record) msg.obj;
      if (recordItem != null) {
         this.activity.recordView.displayRecord(recordItem, false);
      }
      this.activity.popupDialog.dismiss();
      return false;
   }

}
