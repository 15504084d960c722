package com.quanetix.android.ubca;

import com.quanetix.android.ubca.licensing.LicenseStatus;

/**
 * Chooses which license-check error dialog to show.
 */
final class SyncMcheckErrorRunnable implements Runnable
{

   private SyncActivity activity;

   SyncMcheckErrorRunnable(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      LicenseStatus status = this.activity.licenseChecker.licenseStatus;
      if (status == LicenseStatus.RETRY) {
         activity.showDialog(MessageKind.mcheck_error_1.ordinal());
         // Sets userCode to a fixed marker only on the RETRY path.
         activity.userCode = "google retry error";
      } else {
         activity.showDialog(MessageKind.mcheck_failed.ordinal());
      }
   }

}
