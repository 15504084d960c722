/*
 * Refreshes the favorites list when a message whose what equals the SYNC_FAVS ordinal arrives and
 * the activity has a favorites view. Every other message is ignored.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;

final class FavoritesSyncHandler implements Handler.Callback
{

   private FavoritesActivity activity;

   FavoritesSyncHandler(FavoritesActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      if (msg.what == SyncMode.SYNC_FAVS.ordinal() && this.activity.favoritesView != null) {
         this.activity.favoritesView.showContent(activity, null, true);
      }
      return false;
   }

}
