/*
 * Routes sync progress messages to the sync activity by their what code. Codes 1, 2 and 5 show the
 * no-connection, out-of-memory and atmp error dialogs. Code 3 starts a license check, and code 4
 * calls allow.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.sync.ProfileFetcher;

final class SyncMessageHandler implements Handler.Callback
{

   private SyncActivity activity;
   
   SyncMessageHandler(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      switch (msg.what) {
         case 1:
            activity.showDialog(DialogId.no_connection.ordinal());
            break;

         case 2:
            activity.showDialog(DialogId.memory_ran_out.ordinal());
            break;

         case 3:
            activity.licenseChecker.checkLicense();
            break;

         case 4:
            activity.allow();
            break;

         case 5:
            activity.showDialog(DialogId.atmp_error.ordinal());
            break;

         default:
            // Any other code must carry a ProfileFetcher in msg.obj, which is passed to sync as
            // the fetch result.
            ProfileFetcher result = (ProfileFetcher) msg.obj;
            activity.sync(result);
            break;
      }
      return false;
   }

}
