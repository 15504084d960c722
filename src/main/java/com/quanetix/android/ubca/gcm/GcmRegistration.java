/*
 * Registers this device's GCM registration id with the server and forwards sync notices to a UI
 * handler. initialize checks GCM support and registers a broadcast receiver for display messages.
 * It then either asks GCM for an id, does nothing when the server already has the id, or starts a
 * background task that calls registerDevice. registerDevice and unregisterDevice post a form with
 * the activation key and id through postForm, then record the server state in GCMRegistrar. The
 * sync handler is a static field set by setHandler and cleared by clearHandler, and notifySync
 * does nothing while it is null.
 */
package com.quanetix.android.ubca.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.quanetix.android.ubca.SyncMode;
import com.quanetix.android.ubca.utility.AppSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Register this account/device pair within the server.
 *
 */
public final class GcmRegistration {
	/**
	 * Shared by all callers, so only one handler gets sync notices at a time; a later setHandler
	 * replaces the earlier handler.
	 */
	private static Handler syncHandler = null;

	private static final BroadcastReceiver deviceMessageReceiver = new GcmMessageReceiver();
	
	/**
	 * Set while a background server registration runs; GcmRegisterTask sets it back to null in
	 * onPostExecute.
	 */
	static AsyncTask registerTask;
	private static final Random random = new Random();

	public static void notifySync(final SyncMode syncMode) {
		if (syncHandler != null) {
			// The message's what is the mode's ordinal, e.g. SYNC_FAVS sends 2.
			syncHandler.sendEmptyMessage(syncMode.ordinal());
		}
	}

	/**
	 * Issue a POST request to the server.
	 *
	 * @param endPoint POST address.
	 * @param params request parameters.
	 *
	 * @throws IOException propagated from POST.
	 */
	private static void postForm(final String endPoint, final Map<String, String> params)
	        throws IOException {
		final URL url;
		try {	
			url = new URL(endPoint);
		} catch (final MalformedURLException e) {
			// A malformed address is rethrown as an unchecked exception, so callers that catch
			// only IOException do not catch it.
			throw new IllegalArgumentException("invalid url: " + endPoint);
		}
		final StringBuilder bodyBuilder = new StringBuilder();
		final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			final Map.Entry<String, String> param = iterator.next();
			// Keys and values are appended as they are, in HashMap iteration order; e.g.
			// subcmd=register and ck=K may give subcmd=register&ck=K.
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		final String body = bodyBuilder.toString();
		Log.v("jjj", "Posting to " + url);
		final byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The fixed length must equal the number of bytes written below, so the body is
			// encoded before the connection opens.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			// Any status other than 200 becomes an IOException, which registerDevice counts as a
			// failed attempt and retries.
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// Disconnecting in finally releases the connection on success, on a bad status, and
			// when a write throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void setHandler(final Handler handler) {
		syncHandler = handler;
	}

	/**
	 * Blocks the calling thread, since failed attempts sleep between retries; returns true as soon
	 * as one post succeeds.
	 */
	public static boolean registerDevice(final Context context, final String regId) {
	    Log.i("jjj", "registering device (regId = " + regId + ")");
	    final Map<String, String> params = new HashMap<String, String>();
	    params.put("subcmd", "register");
	    params.put("ck", AppSettings.getInstance(context).getActivationKey());
	    params.put("registrationID", regId);

	    // The first wait is 2000 ms plus a random 0 to 999 ms, so retries from many devices spread
	    // out over time.
	    long backoff = (1 << 1) * 1000 + random.nextInt(1000);

	    final int MAX_ATTEMPTS = 5;
	    // Makes up to five posts. After failures 1 to 4 it sleeps and doubles the wait, e.g. a
	    // start of 2500 ms gives waits of 2500, 5000, 10000 and 20000 ms. After the fifth failure
	    // it gives up without sleeping.
	    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
	        Log.d("jjj", "Attempt #" + i + " to register");
	        try {
	        	final String url = "https://api.example/apis/gcmnotificationregistration";
	            postForm(url, params);
	            // Records in GCMRegistrar that the server has this id, which initialize checks so
	            // that a later start skips server registration.
	            GCMRegistrar.setRegisteredOnServer(context, true);
	            Log.d("jjj", "server registered");
	            return true;
	        } catch (IOException e) {
	            Log.e("jjj", "Failed to register on attempt " + i, e);
	            if (i == MAX_ATTEMPTS) {
	                break;
	            }
	            try {
	                Log.d("jjj", "Sleeping for " + backoff + " ms before retry");
	                Thread.sleep(backoff);
	            } catch (final InterruptedException e1) {
	                Log.d("jjj", "Thread interrupted: abort remaining retries!");
	                // Restores the interrupt flag so the calling thread still sees the interrupt
	                // after this returns false.
	                Thread.currentThread().interrupt();
	                return false;
	            }
	            // increase backoff exponentially
	            backoff *= 2;
	        }
	    }
	    Log.e("jjj", "Failed to register, MAX_ATTEMPTS: " + MAX_ATTEMPTS);
	    return false;
	}

	public static void unregisterDevice(final Context context, final String regId) {
	    Log.i("jjj", "unregistering device (regId = " + regId + ")");
	    final Map<String, String> params = new HashMap<String, String>();
	    params.put("subcmd", "unregister");
	    params.put("ck", AppSettings.getInstance(context).getActivationKey());
	    params.put("registrationID", regId);

	    try {
	    	final String url = "https://api.example/apis/gcmnotificationregistration";
            postForm(url, params);
	        GCMRegistrar.setRegisteredOnServer(context, false);
	        Log.i("jjj", "device unregistered");
        } catch (IOException e) {
        	Log.e("jjj", "unregister failure: " + e.getMessage());
        }
	}

	public static void clearHandler() {
		syncHandler = null;
	}

	public static void initialize(final Context context) {
        // If either check throws UnsupportedOperationException, the method returns before
        // registering the receiver or requesting an id.
        try {
	        GCMRegistrar.checkDevice(context);
	        
	        GCMRegistrar.checkManifest(context);
        }
        catch (UnsupportedOperationException e) {
        	Log.e("jjj", e.toString());
        	return;
        }
	    
		context.registerReceiver(deviceMessageReceiver, new IntentFilter("com.quanetix.android.ubca.DISPLAY_MESSAGE"));

		// Without a stored id, a registration is requested from GCM. With an id, the recorded
		// server state decides between doing nothing and registering with the server in the
		// background.
		final String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		} else if (GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i("jjj", "device already gcm registered");
		} else {
			// registerDevice can sleep between retries, so it runs on the AsyncTask's background
			// thread rather than the caller's thread.
			registerTask = new GcmRegisterTask(context, regId);
			registerTask.execute(null, null, null);
		}
	}
}
