/*
 * Keeps the app's persisted settings as string key/value pairs in one shared instance, loaded from
 * and saved to a properties file in the app data directory. getInstance builds the instance lazily
 * and rebuilds it when the file has gone, so a missing file always brings back the defaults, which
 * are written to disk at once. reload replaces the shared instance unconditionally. Callers that
 * change values must call save themselves unless the setter already does: setCustomerKey and
 * setPreviewStatus only change memory, while enableSync and setNotifLaunched save at once.
 */
package com.quanetix.android.ubca.utility;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.resources.ResourceDB;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Wrapper around the system Properties class holding the persisted app
 * settings. A single shared instance is obtained through getInstance.
 */
public final class AppSettings extends Properties {
    private static AppSettings instance = null;
    
    /**
     * Returns an instance of the AppSettings object. Loads the saved props
     * file, if it exists.
     */
    public static AppSettings getInstance(Context context) {
        File f = new File(UBActivity.getAppDataPath(context) + "unbound.properties");
        // Dropping the cached instance when the file is missing makes the constructor take its
        // defaults path, which writes a new file.
        if (!f.exists()) { Log.i("sync", "new props"); instance = null; }
        
        if (instance == null) {
            instance = new AppSettings(context, false);
        }

        return instance;
    }
    
    /**
    * CreatorID from resources, but allow override in Properties
    */
    public static String getCreatorId(Context context) {
        // creator_id wins over creator whenever the key exists, even when empty. For example,
        // creator_id="" with creator="x" yields "", so the resource value is used, not "x".
        String creatorId = "";
        AppSettings appSettings = AppSettings.getInstance(context);
        if (appSettings.containsKey("creator_id")) {
            creatorId = appSettings.getProperty("creator_id");
        } else if (appSettings.containsKey("creator")) {
            creatorId = appSettings.getProperty("creator");
        }
        
        if (creatorId.length() == 0) {
            creatorId = context.getString(R.string.creator_id);
        }

        return creatorId;
    }

    
    /**
     * Builds a new instance even if one exists. The flag only matters when no file exists, since
     * only the defaults path reads it.
     */
    public static AppSettings reload(Context context, boolean createRatingRelatedProps) {
        instance = new AppSettings(context, createRatingRelatedProps);
        
        return instance;
    }
            
    /**
     * Private constructor since instances are obtained through the static mechanism.
     */
    private AppSettings(Context context, boolean createRatingRelatedProps) {
        // set all necessary default settings
        try {
            // Any exception while reading or writing is swallowed, leaving the instance with
            // whatever properties were set before the failure.
            String props_file = UBActivity.getAppDataPath(context) + "unbound.properties";
            File f = new File(props_file);
            if (f.exists()) {
                // isFreshlyCreated reports this flag, telling callers whether the defaults were
                // just written.
                this.freshlyCreated = false;
                
                DataInputStream input = new DataInputStream(new FileInputStream(props_file));
                this.load(input);
                input.close();
            }
            else {
                this.freshlyCreated = true;
                
                //put in defaults values if the app has never been run previously and there's no saved file
                this.setProperty("base_url", "http://www.clinicalref.example/");
                this.setProperty("du", "0");
                this.setProperty("dustats", "0");
                if (createRatingRelatedProps) {
                    this.setProperty("rating_open_ctr", "1");
                }
                this.setProperty("preview_status", String.valueOf(PREVIEW_NOT_CHOSEN));
                // Saving right away means the next getInstance finds the file and does not reset
                // the instance.
                this.save(context);
            }
        }
        catch (Exception e) {
        }
    }
    
    
    // /////// making some helper methods to set boolean value props
    
    public void enableSync(boolean do_du, Context context) {
        // The do_du argument is not read; sync is always turned on.
        this.setProperty("do_a_sync", "true");
        this.save(context);
    }

    
    /**
     * Returns the saved base url ending in "/", or the default one if the
     * saved value is not usable.
     */
    public String getBaseUrl(Context context) {
        // read in base url using appropriate value for preview or production
        String bu = this.getProperty("base_url", "http://www.clinicalref.example/"); //use new fallback value

        // A saved value containing this text is replaced with the default. Any other value gets a
        // trailing slash if it lacks one, so "a.com" becomes "a.com/".
        if (bu.contains("cogniq")) {
            bu = "http://www.clinicalref.example/";
        }
        else if (!bu.endsWith("/")) { bu += "/"; }
        
        return bu;
    }


    /**
     * Persists these Properties to disk.
     * @param context 
     */
    public void save(Context context) {
        try {
            String props_file = UBActivity.getAppDataPath(context) + "unbound.properties";
            File f = new File(props_file);
            // The file is created if absent, and the second check keeps store from running if
            // creation failed. store then rewrites the whole file with every current property and
            // an empty comment header.
            if (!f.exists()) {
                f.createNewFile();
            }
            if (f.exists()) {
                FileOutputStream output_props = new FileOutputStream(props_file);
                this.store(output_props, "");
                output_props.flush();
                output_props.close();
            }
        }
        catch (Exception e) {
            Log.e("ub", e.toString());
            Log.e("ub", "could not save Properties file [unbound.properties]");
        }
    }
    
    /**
     * Set only by the constructor: true when no file existed and defaults were written.
     */
    private boolean freshlyCreated = false;
    public boolean isFreshlyCreated() { return this.freshlyCreated; }
    
    public void setCustomerKey(Context context, String key) {
        ResourceDB db = ResourceDB.getInstance(context);
        String prevKey = this.getActivationKey();
        // getActivationKey returns "" rather than null when no key is stored, so a first key
        // always differs and clears the test entries. Setting the same key again leaves them. The
        // new key is not saved to disk here.
        boolean flushAllResources = (prevKey == null || !prevKey.equals(key)) ? true : false;
        if (flushAllResources) {
            db.clearTestEntries();
        }
        
        this.setProperty("customer_key", key);
    }

    public void setNotifLaunched(boolean launched, Context context) {
        this.setProperty("notif_launched", launched ? "true" : "false");
        this.save(context);
    }
    
    /**
     * Stored as their decimal strings under preview_status; getPreviewStatus maps them back.
     */
    public final static int PREVIEW_NOT_CHOSEN = 0;
    public final static int PREVIEW_NO_THANKS = 1;
    public final static int PREVIEW_DENIED = 2;
    public final static int PREVIEW_APPROVED = 3;
    
    public void setPreviewStatus(int status) {
        // Values outside 0 to 3 are ignored and leave the stored status unchanged; nothing is
        // saved to disk here.
        switch (status) {
            case PREVIEW_NOT_CHOSEN:
                this.setProperty("preview_status", String.valueOf(PREVIEW_NOT_CHOSEN));
                break;
            case PREVIEW_NO_THANKS:
                this.setProperty("preview_status", String.valueOf(PREVIEW_NO_THANKS));
                break;
            case PREVIEW_DENIED:
                this.setProperty("preview_status", String.valueOf(PREVIEW_DENIED));
                break;
            case PREVIEW_APPROVED:
                this.setProperty("preview_status", String.valueOf(PREVIEW_APPROVED));
                break;
        }
    }
    
    /**
     * Returns true if an activation key has been saved in the Properties.
     */
    public boolean hasActivationKey() {
        return (this.containsKey("customer_key") || this.containsKey("serial_number"));
    }
    
    /**
     * Returns the activation key if it exists in Properties.
     */
    public String getActivationKey() {
        // customer_key takes precedence over serial_number; the result is "" when neither exists.
        String result = "";
        if (this.containsKey("customer_key")) {
            result = this.getProperty("customer_key");
        }
        else if (this.containsKey("serial_number")) {
            result = this.getProperty("serial_number");
        }
        
        return result;
    }
    
    public int getPreviewStatus() {
        // An unrecognised stored value, such as "5", also falls through to -1.
        if (this.containsKey("preview_status")) { //assume not set if the Property does not exist
            String v = this.getProperty("preview_status", " ");
            if (v.equals(String.valueOf(PREVIEW_NOT_CHOSEN))) { return PREVIEW_NOT_CHOSEN; }
            if (v.equals(String.valueOf(PREVIEW_NO_THANKS))) { return PREVIEW_NO_THANKS; }
            if (v.equals(String.valueOf(PREVIEW_DENIED))) { return PREVIEW_DENIED; }
            if (v.equals(String.valueOf(PREVIEW_APPROVED))) { return PREVIEW_APPROVED; }
        }
        
        return -1; //return -1 so the caller can take action as needed
    }
    
    public boolean isSyncEnabled() {
        // Only the exact string "true" counts as enabled; a missing key defaults to "false".
        return (this.getProperty("do_a_sync", "false").equals("true")) ? true : false;
    }

    public boolean isNotifLaunched() {
        return (this.getProperty("notif_launched", "false").equals("true")) ? true : false;
    }
}
