/*
 * Handles the end of a profile fetch. It closes the progress dialog, then stores the fetched
 * profile id as the customer key and saves settings when an id came back. Finally it hands the
 * fetch result to the activity's sync step, whether or not an id was found.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.sync.ProfileFetcher;
import com.quanetix.android.ubca.utility.AppSettings;

final class SyncCompleteHandler implements Handler.Callback
{

   private SyncActivity activity;
   private Dialog dialog;

   SyncCompleteHandler(SyncActivity activity, Dialog dialog)
   {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      this.dialog.dismiss();
      ProfileFetcher result = (ProfileFetcher) msg.obj;
      AppSettings settings = AppSettings.getInstance(this.activity);
      String customerKey = result.getProfileId();
      if (customerKey != null) {
         // When iapLoginSyncing is set, the preview status is also set to 3 and saved together
         // with the key.
         if (this.activity.iapLoginSyncing) {
            settings.setPreviewStatus(3);
         }
         settings.setCustomerKey(this.activity, customerKey);
         settings.save(activity);
      }
      this.activity.sync(result);
      return false;
   }

}
