package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quanetix.android.ubca.utility.AppSettings;

/**
 * This is a special activity that is created when the app is launched via an
 * icon in the notification bar.  If the app is the root task then we do another
 * app launch from the Launcher, otherwise we'll just back up to the previous
 * activity.
 */
public class NotifActivity extends UBActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.i("jjj", "NotifActivity onCreate");
        super.onCreate(savedInstanceState);        
        
        AppSettings settings = AppSettings.getInstance(this);        
        // Marked before the action check and before finishing, so the flag is set on both the root
        // and non-root paths.
        settings.setNotifLaunched(true, this);

        Intent intent = getIntent();
        String action = intent.getAction();        
        // getAction() may be null for an intent started without an action, which would throw here.
        if (action.equals(SyncMode.SYNC.name())) {
        	settings.enableSync(true, this);
        }        
        
        boolean isRoot = isTaskRoot(); 
        // As task root, finishing alone would leave no app on screen, so the package's launch
        // intent is started to bring the app up again.
        if (isRoot) {
        	Log.i("jjj", "NotifActivity is task root");
        	finish();
            Intent startIntent = this.getPackageManager()
					.getLaunchIntentForPackage(this.getPackageName());
            startActivity(startIntent);
        }
        else
        	finish();
    }
}
