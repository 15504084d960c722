/*
 * Picks the dialog for a license check failure from the checker's error code. NOT_MARKET_MANAGED
 * shows the failure dialog, and every other code shows the second error dialog.
 */
package com.quanetix.android.ubca;

import com.quanetix.android.ubca.license.LicenseErrorCode;

final class SyncMcheckFailureRunnable implements Runnable
{

   private SyncActivity activity;

   SyncMcheckFailureRunnable(SyncActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      LicenseErrorCode errorCode = this.activity.licenseChecker.errorCode;
      if (errorCode == LicenseErrorCode.NOT_MARKET_MANAGED) {
         activity.showDialog(DialogId.mcheck_failed.ordinal());
      } else {
         activity.showDialog(DialogId.mcheck_error_2.ordinal());
      }
   }

}
