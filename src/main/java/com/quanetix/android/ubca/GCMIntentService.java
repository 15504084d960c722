/*
 * A GCM intent service that logs lifecycle events, passes registration ids to GcmRegistration, and
 * turns incoming messages into a favorites sync and/or a status-bar notification. onMessage reads
 * the optional msg and action extras. A SYNC_FAVS action runs syncFavorites and then tells
 * GcmRegistration that a sync happened. A non-empty msg posts a notification that opens
 * NotifActivity and carries the action name as the intent action.
 */
package com.quanetix.android.ubca;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.quanetix.android.ubca.gcm.GcmRegistration;
import com.quanetix.android.ubca.sync.FavoritesSync;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i("jjj", "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i("jjj", "Received error: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i("jjj", "Received message");

        String message = null;
        String actionText = null;
        SyncMode action = null;
        // A null intent or null extras leaves both message and action null, so only the log line
        // below runs.
        Bundle extras = (intent != null) ? intent.getExtras() : null;
        if (extras != null) {
            if (extras.containsKey(MessageKind2.msg.name())) {
                Log.i("jjj", "got msg");
                message = extras.getString(MessageKind2.msg.name());
            }
            if (extras.containsKey(MessageKind2.action.name())) {
                Log.i("jjj", "got action");
                actionText = extras.getString(MessageKind2.action.name());
                // An action text that is not exactly a SyncMode constant name leaves action null.
                try {
                    action = SyncMode.valueOf(actionText);
                } catch (IllegalArgumentException e) {
                    Log.i("jjj", "Unknown action: " + actionText);
                }
            }
        }

        Log.i("jjj", "msg: " + message + ", action: " + (action == null ? "null" : action.name()));

        // notifySync is called only after syncFavorites returns. Any other action, or no action,
        // triggers no sync.
        if (action == SyncMode.SYNC_FAVS) {
            FavoritesSync.getInstance(context).syncFavorites();
            GcmRegistration.notifySync(SyncMode.SYNC_FAVS);
        }

        // A missing or empty msg posts nothing, so a SYNC_FAVS push without text syncs silently.
        if ((message != null) && (message.length() > 0)) {

            int icon = R.drawable.ic_launcher;
            long when = System.currentTimeMillis();
            notifyUser(context, message, action, icon, when);
        }
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i("jjj", "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.i("jjj", "Device registered: regId = " + regId);
        GcmRegistration.registerDevice(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i("jjj", "Device unregistered");
        // The server is asked to drop the id only if GCMRegistrar has recorded a server-side
        // registration.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GcmRegistration.unregisterDevice(context, regId);
        } else {
            Log.i("jjj", "Ignoring unregister callback");
        }
    }

    private void notifyUser(Context context, String message, SyncMode action,
            int icon, long when) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new Notification(icon, message, when);

        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(context, title, message, intent);
        // The notification removes itself when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent customIntent = new Intent(context, NotifActivity.class);

        // The action travels as the intent action string, with the literal "null" when no valid
        // action was sent.
        customIntent.setAction(action == null ? "null" : action.name());
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 and an equal
        // intent, so the new one carries the current action.
        PendingIntent notificationactionintent = PendingIntent.getActivity(
                context, 0, customIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This replaces the MainActivity intent given to setLatestEventInfo, so tapping the
        // notification opens NotifActivity.
        notification.contentIntent = notificationactionintent;

        // Every notification uses id 0, so each new message replaces the one already shown.
        notificationManager.notify(0, notification);
    }
}
