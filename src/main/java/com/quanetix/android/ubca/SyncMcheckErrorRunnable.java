/*
 * Shows the dialog for a license check that ended with an error. A RETRY status shows the first
 * error dialog and stores a retry note in userCode. Any other status shows the failure dialog.
 */
package com.quanetix.android.ubca;

import com.quanetix.android.ubca.license.LicenseStatus;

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
      LicenseStatus status = this.activity.licenseChecker.status;
      if (status == LicenseStatus.RETRY) {
         activity.showDialog(DialogId.mcheck_error_1.ordinal());
         activity.userCode = "google retry error";
      } else {
         activity.showDialog(DialogId.mcheck_failed.ordinal());
      }
   }

}
