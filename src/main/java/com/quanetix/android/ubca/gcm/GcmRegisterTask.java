package com.quanetix.android.ubca.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device on the server in the background and drops the GCM
 * registration if that fails.
 *
 */
final class GcmRegisterTask extends AsyncTask<Void, Void, Void> {
	private Context appContext;
	private String registrationId;

	GcmRegisterTask(final Context a, final String r) {
		appContext = a;
		registrationId = r;
	}
	
	@Override
	protected final Void doInBackground(final Void... params) {
        if (!GcmRegistration.registerDevice(appContext, registrationId)) {
            GCMRegistrar.unregister(appContext);
        }
        return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		// Cleared on the main thread once the task ends.
		GcmRegistration.registerTask = null;
	}

}
