/*
 * Finishes a sync when the worker reports back, using the fetch result and payload given at
 * construction and the status code in msg.arg1. It clears the syncing flag and, when categories
 * already exist, sets a result telling the caller to reset or that preview syncing ran. If arg1 is
 * 0, it writes the profile file, stamps the sync time and app version, clears cached images and
 * may register for GCM. Any other arg1 is mapped to a failure code that can show a message.
 * Settings are saved once at the end on both paths.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.adapter.CategoryAdapter;
import com.quanetix.android.ubca.gcm.GcmRegistration;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.sync.ProfileFetcher;
import com.quanetix.android.ubca.sync.SyncFailureCode;
import com.quanetix.android.ubca.utility.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class SyncResultHandler implements Handler.Callback
{

   private SyncActivity activity;
   private ProfileFetcher syncResult;
   private String payload;

   SyncResultHandler(SyncActivity activity, ProfileFetcher syncResult, String payload)
   {
      this.activity = activity;
      this.syncResult = syncResult;
      this.payload = payload;
   }

   @Override
   public final boolean handleMessage(Message msg)
   { 
      // Dismiss the sync notification unless the activity is paused.
      if (!this.activity.paused) {
         // The notification is cancelled by id 12, so only a notification posted under that id is
         // removed.
         NotificationManager notification = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
         notification.cancel(12);
      }

      SyncActivity activity = this.activity;
      AppSettings settings = AppSettings.getInstance(activity);
      settings.remove("syncing");   // We're done syncing
      CategoryAdapter categories = new CategoryAdapter(activity);
      // A result is set only when the category adapter has at least one item. The extra's key is
      // also its value and acts as a flag.
      if (categories.getCount() > 0) {
         // Categories already exist, so tell the caller to reset.
         Intent intent = new Intent();
         if (activity.previewSyncing) {
            intent.putExtra(ExtraKey.preview_syncing.name(), ExtraKey.preview_syncing.name());
         } else {
            intent.putExtra(ExtraKey.reset_app.name(), ExtraKey.reset_app.name());
         }
         activity.setResult(Activity.RESULT_FIRST_USER, intent);
      } 
      if (msg.arg1 == 0) {

         settings.setProperty("donesyncing", "true");

         // Save the new profile data to the profile file.
         ProfileFetcher result = this.syncResult;
         // The file name is appended directly to the data path, so that path must end with a
         // separator.
         File profileFile = new File(UBActivity.getAppDataPath(activity) + "profilefile");
         // Any older profile file is deleted first, so the new data replaces it.
         if(profileFile.exists()) {
            profileFile.delete();
         }
         try {
            FileOutputStream fout = new FileOutputStream(profileFile);
            // getBytes encodes the profile text with the platform default charset.
            fout.write(result.getProfileData().getBytes());
            fout.flush();
            fout.close();
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         } catch (NullPointerException e) {
         }
         // Remember when this sync happened.
         settings.setProperty("lastsync", new String("" + System.currentTimeMillis()));

         // Record the version of the app that did the sync.
         settings.setProperty("buildstring", UBActivity.getVersionName(activity));

         // Delete the old images
         File files = this.activity.getFilesDir();
         UBActivity.deleteDirectory(new File(files, "images"+"/"));
         (IconCache.getInstance()).clear();

         // If there's a payload, register for GCM.
         String payload = this.payload;
         if (payload.length() > 0 && UBActivity.isGcmFlag(activity))  {
            GcmRegistration.initialize(this.activity.getApplicationContext());
         }
      } else {
         SyncFailureCode error = null;
         try {
            // arg1 is used as an ordinal into SyncFailureCode. A value outside the range is logged
            // and leaves error null, so no message is shown.
            error = SyncFailureCode.values()[msg.arg1];
         }
         catch (ArrayIndexOutOfBoundsException ex) {
            Log.e("ubsync", "SyncActivity.startSync(): " + ex);
         }
         if (error != null) {
            // Failure codes other than the two handled here leave the sync view unchanged.
            switch (error) {
               case fail_null_profile:
                  String url = this.syncResult.getRedirectUrl();
                  // A null profile shows an error text only when no redirect URL came back. When
                  // there is a redirect, the view is left as it is.
                  if (url == null || url.length() == 0) {
                     this.activity.syncView.setText(ProfileFetcher.getErrorMessage(
                        activity, 
                        this.syncResult.getStatus(), 
                        this.syncResult.getResponse()));
                  }
                  break;
                  
               case fail_cant_create_file:
                  this.activity.syncView.setText(this.activity.getString(R.string.error_cant_create_files));
                  break;
            }
         }
      }
      // This single save stores the removed syncing flag and, on success, the new done, time and
      // build properties.
      settings.save(activity);
      return false;
   }

}
