package com.quanetix.android.ubca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.DrugInteractionsCategory;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.category.JournalCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.category.WebCategory;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.sync.ProfileFetcher;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.view.AboutView;
import com.quanetix.android.ubca.view.CategoryListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**************************************************************
 * Base activity. Application
 *  wide stuff goes here
 */
public class UBActivity extends Activity
{
    // vars
    private static CookieStore cookieStore = null;
    private static HttpContext httpContext = null;
    private static int categoryCheckState = -1;
    private AboutView aboutView = null;

    IInAppBillingService appSession = null;
    private ServiceConnection billingConnection = null;
    Dialog currentDialog = null;
    boolean isTablet = false;
    private boolean returnedFromActivity = false;

    /**
     * returns a Dialog instance for app no connection
     * @param act
     * @return a dialog
     */
    public static Dialog createNoConnectionDialog(Activity act)
    {
        boolean isTabletFlag = false;
        return buildNoConnectionDialog(act, null, isTabletFlag);
    }

    /**
     * creates a dialog and sets listeners for it
     * @param act
     * @param caller
     * @param cancelOnly
     * @return AlertDialog
     */
    public static Dialog buildNoConnectionDialog(Activity act, Handler caller, boolean cancelOnly)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.no_connection_msg);

        builder.setOnCancelListener(new CancelFinishListener(caller, cancelOnly, act));
        builder.setNeutralButton("", new ClickFinishListener(caller, cancelOnly, act));
        int settingsId = R.string.device_settings;
        SettingsOpenListener listener = 
            new SettingsOpenListener(act, cancelOnly);
        builder.setPositiveButton(settingsId, listener);

        return builder.create();
    }

    /**
     * gets the version name from the package's manifest 
     * @param ctx
     * @return String
     */
    public static String getVersionName(Context ctx)
    {
        String result = "";

        try
        {
            String packMan = ctx.getPackageName();
            PackageManager pacman = ctx.getPackageManager();
            PackageInfo pInfo = pacman.getPackageInfo(packMan, 0);
            result = pInfo.versionName;
        }
        
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("", "getBuildString: " + e);
        }
        
        return result;
    }

    /**
     * builds the top level file directory for SD card
     * @param prefixDir
     * @param creatorId
     * @return String
     */
    public static String getDataDirPath(String prefixDir, String creatorId)
    {
        File storageRoot = Environment.getExternalStorageDirectory();
        String dirPath = storageRoot + "/" + prefixDir + "/" + creatorId + "/";
        return dirPath;
    }

    /**
     * gets the antab tag for URL's
     * @param isTablet
     * @return String
     */
    public static String getAntabTag(boolean isTablet)
    {
        String result = "";

        if (isTablet)
        {
            result = "antab";
        }

        return result;
    }

    
    /**
     * displays a system-wide notice dialog
     * @param ctx
     * @param msg
     * @param caller pass a handler to get a notification when the dialog closes
     */
    public static void showNoticeDialog(Context ctx, String msg, Handler caller)
    {
        AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
        
        bldr.setTitle(R.string.notice);
        bldr.setMessage(msg);        
        bldr.setNeutralButton("", new DismissClickListener2());
        
        Dialog notice = bldr.create();
        
        if (caller != null)
        {
            notice.setOnDismissListener(new DismissHandlerListener(caller));
        }
        
        notice.show();
    }
    
    /**
     * adds an options menu item
     * @param menu
     * @param menuId
     * @param title
     * @param icon
     */
    protected static void addMenuItem(Menu menu, MenuId menuId, String title, int icon)
    {
        if (menu.findItem(menuId.ordinal()) == null)
        {
            menu.add(0, menuId.ordinal(), menuId.ordinal(), title); 
            menu.findItem(menuId.ordinal()).setIcon(icon);
        }
    }
    
    /**
     * sets the enabled state of all children of a viewgroup
     * @param vg
     * @param enable
     */
    public static void setViewGroupEnabled(ViewGroup vg, boolean enable)
    {
        setChildrenEnabled(vg, enable, false);
    }    

    /**
     * sets the enabled state of all children of a viewgroup
     * @param vg
     * @param enable
     * @param dataEntry
     */
    public static void setChildrenEnabled(ViewGroup vg, boolean enable, boolean dataEntry)
    {
        for (int i = 0; i < vg.getChildCount(); i++)
        {
           View view = vg.getChildAt(i);
           if (view instanceof ViewGroup) 
           {
               setChildrenEnabled((ViewGroup) view, enable, dataEntry);
           }
           
           boolean isEntry = (view instanceof EditText || view instanceof Button);
           if (!dataEntry || !isEntry) 
           {
               view.setEnabled(enable); 
           }
        }

        vg.setEnabled(enable);
    }

    /**
     * opens the share menu for a support mail about this app
     * @param act
     * @param appName
     */
    static void sendSupportMail(UBActivity act, String appName)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " Android support");
        act.startActivity(Intent.createChooser(emailIntent, act.getString(R.string.send_mail)));
    }

    /**
     * creates an intent and launches SyncActivity
     * @param act
     * @param isPreview 
     * @param iap_login 
     */
    protected static void startSyncActivity(UBActivity act, boolean isPreview, boolean iap_login)
    {
        Intent syncIntent = new Intent();
        syncIntent.setClass(act, SyncActivity.class);
        
        if (isPreview)
        {
            syncIntent.putExtra(
                ExtraKey.preview_syncing.name(), ExtraKey.preview_syncing.name());            
        }

        if (iap_login)
        {
            syncIntent.putExtra(
                    ExtraKey.iap_login_syncing.name(), ExtraKey.iap_login_syncing.name());            
        }

        act.startActivityForResult(syncIntent, 1);
    }

    /**
     * Delete a directory from the device
     * 
     * @param dir
     */
    public static void deleteDirectory(File dir)
    {
         try
         {
             File[] files = dir.listFiles();
            
             for (File f : files)
             {
                 if (f.isDirectory())
                 {
                     deleteDirectory(f);
                 }
                
                 f.delete();
             }
             
             dir.delete();
         }
         
         catch (SecurityException e)
         {
             Log.e("", "deleteDir(): " + e);             
         }

         catch (NullPointerException e)
         {
             // swallow
         }
    }


    /**
     * Sends a mail by manual insertion into the share menu
     * 
     * @param query
     * @param act
     */
    public static void sendMailFromUrl(String query, Activity act)
    {
        query = query.replace("%20", " ");
        query = query.replace("%0A", "\n");

        String subject = "";
        String text = "";
        int queryStart = query.indexOf('?');
        int start = query.indexOf("subject=", queryStart) + 8;
        int end = query.indexOf('&', start);
        
        if (start == 7)
        {
            // indexOf gave -1: the link has no subject, which stays empty
        }
        
        else if (end == -1)
        {
            subject = query.substring(start);
        }
        
        else
        {
            subject = query.substring(start, end);
        }

        start = query.indexOf("body=", queryStart) + 5;
        end = query.indexOf('&', start);
        
        if (start == 4)
        {
            // indexOf gave -1: the link has no body, which stays empty
        }
        
        else if (end == -1)
        {
            text = query.substring(start);
        }
        
        else
        {
            text = query.substring(start, end);
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        String chooser = act.getString(R.string.send_mail);

        act.startActivity(Intent.createChooser(emailIntent, chooser));
    }

    /**
     * checks whether the user has a paid purchase and has done an initial sync
     * @param ctx
     * @param resetFlag
     * @return true for allowed, false otherwise
     */
    public static boolean isCategoryPageAllowed(Context ctx, boolean resetFlag)
    {
        boolean isAllowed = false;
        AppSettings appSet = AppSettings.getInstance(ctx);
        String invId = 
            appSet.getProperty("inventory_id", ctx.getString(R.string.inventory_id));
        
        if (invId.equals("medl"))
        {
            isAllowed = true;
        }
        
        else if (appSet.getProperty("donesyncing", "false").equals("true"))
        {
            if (categoryCheckState == -1 || resetFlag)
            {
                categoryCheckState = 0;
                
                // check if it's a paid purchase with only one category
                if (ResourceDB.getInstance(ctx).findByType(ctx, "") == null && 
                    CategoriesDatabase.getInstance(ctx).collectListItems(ctx, null, true) == 1)
                {
                    Vector catItems = new Vector();            
                    CategoriesDatabase.getInstance(ctx).collectListItems(ctx, catItems, true);
                    Category cat = (Category) catItems.get(0);
    
                    if (cat != null)
                    {
                        if (!(cat instanceof DrugInteractionsCategory) &&
                            !(cat instanceof FavoritesCategory) &&
                            !(cat instanceof GraspCategory) &&
                            !(cat instanceof HistoryCategory) &&
                            !(cat instanceof JournalCategory) &&
                            !(cat instanceof MedlineCategory) &&
                            !(cat instanceof WebCategory))
                        {
                            categoryCheckState = 1;
                        }
                    }
                }                
            }
            
            isAllowed = (categoryCheckState == 1);
        }
        
        return isAllowed;
    }
    
    /**
     * displays a dialog asking the user to rate the app
     * @param caller
     * @return true if the dialog was shown and false otherwise
     */
    private boolean showRatingDialog(Handler caller)
    {
        boolean result = false;
        String[] flags = getString(R.string.flags).split("\\|");
        
        if (flags[2].equals("rate"))
        {
            AppSettings appSet = AppSettings.getInstance(this);
            String nonReg = getString(R.string.flags).split("\\|")[0];
            String loginMethod = 
                AppSettings.getInstance(this).getProperty("login_method", nonReg);
            
            // check for login requirement
            if (!loginMethod.equals("") || appSet.getPreviewStatus() >= 3)
            {
                // check whether the user already rated or declined
                if (!appSet.getProperty("rating_done", "false").equals("true"))
                {
                    boolean doLaterFlag = 
                        appSet.getProperty("rating_remind_later", "false").equals("true");

                    String ratingCtrStr = appSet.getProperty("rating_open_ctr", "" + 1);
                    int ratingCtr = 1;

                    try
                    {
                        ratingCtr = Integer.parseInt(ratingCtrStr);
                    }
                    
                    catch (NumberFormatException e)
                    {
                        Log.e("", "MainActivity run(): " + e);
                        ratingCtr = 1;
                    }
                    
                    // show the dialog once the counter is high enough
                    if ((doLaterFlag && ratingCtr >= 4) || 
                            (!doLaterFlag && ratingCtr >= 9))
                    {
                        if (currentDialog != null && currentDialog.isShowing())
                        {
                            currentDialog.dismiss();
                        }
                        
                        currentDialog = new Dialog(this);
                        LayoutInflater inflater = getLayoutInflater();
                        ScrollView sv = (ScrollView) inflater.inflate(R.layout.rating_dialog_ll, null);
        
                        String appName = getString(R.string.app_name);
                        TextView tv = (TextView) sv.findViewById(R.id.rating_msg_tv);
                        String str = getString(R.string.review_app_msg_1) + " " + 
                            getString(R.string.app_name) + getString(R.string.review_app_msg_2);
                        tv.setText(str);
                        
                        // add the handlers
                        Button rateNow = (Button) sv.findViewById(R.id.rate_now_b);
                        rateNow.setOnClickListener(new RatingDoneClickListener(this));

                        Button noThanks = (Button) sv.findViewById(R.id.no_thanks_b);
                        noThanks.setOnClickListener(new RatingDoneDismissListener(this));

                        Button remindLater = (Button) sv.findViewById(R.id.remind_me_later_b);
                        remindLater.setOnClickListener(new DialogDismissClickListener(this));
                        
                        TextView support = (TextView) sv.findViewById(R.id.contact_support_tv);                        
                        SpannableString link = new SpannableString(getString(R.string.contact_support));
                        link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
                        support.setText(link);

                        support.setClickable(true);
                        support.setOnClickListener(new ItemClickListener(this, appName));
                        support.setFocusable(true);
                        support.setOnFocusChangeListener(new FocusColorListener(this));
                        
                        LinearLayout ll = (LinearLayout) sv.findViewById(R.id.bottom_ll);
                        ll.setOnTouchListener(
                            new TouchHighlightListener(this, support, appName));
                        
                        // set up some window stuff
                        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                    
                        currentDialog.setCanceledOnTouchOutside(true);                    
                        currentDialog.setContentView(sv);
                        currentDialog.setOnDismissListener(new RatingDismissListener(this, caller));                    

                        WindowManager.LayoutParams wlp = currentDialog.getWindow().getAttributes();
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int dpi = metrics.densityDpi;
                        wlp.width = Math.min((int)(2.5 * dpi), metrics.widthPixels - 40);
                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        wlp.gravity = Gravity.CENTER;
                        wlp.dimAmount = .5f;                                         
                        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

                        wlp.dimAmount=0.7f;
                        currentDialog.getWindow().setAttributes(wlp);                        
                        currentDialog.show();
                        result = true;
                    }
                    
                    // nope just tick up the counter
                    else 
                    {
                        ratingCtr++;
                        appSet.setProperty("rating_open_ctr", "" + ratingCtr);                    
                        appSet.save(this);                                            
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * checks for index or main activity 
     * @param act
     * @return true for index or main, false otherwise
     */
    private static boolean isIndexOrMainActivity(UBActivity act)
    {
        boolean isAllowed = isCategoryPageAllowed(act, false);
        boolean result = (isAllowed && (act instanceof IndexAndRecActivity || 
                                              act instanceof IndexActivity)) ||
                         (act instanceof MainActivity);
        return result;
    }

    
    /**
     * gets the label for the favorites category, depending on
     * whether a creator id has been stored yet
     * @param ctx
     * @return a string instance
     */
    public static String getFavoritesLabel(Context ctx)
    {
        boolean isFreshAppInstall = AppSettings.getCreatorId(ctx).equals("");
        int favId = isFreshAppInstall ? 
                R.string.favorites_cqfd : R.string.favorites_default;
        String favStr = ctx.getString(favId);
        return favStr;
    }
    
    /**
     * Asks the device to open the market details page for this app
     * from an options menu selection 
     * @param act
     */
    public static void openMarketListing(Activity act)
    {
        String baseLink = "market://details?id=";
        String pack = act.getPackageName();
        String fDis = act.getString(R.string.flags).split("\\|")[4];
        String query = (fDis.equals("") == true) ? "" : baseLink;
        query += pack;

        try 
        {
            act.startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse(query)));
        } 
        
        catch (ActivityNotFoundException anfe) 
        {
            Log.e("", "marketLaunch(): " + anfe);
        }
    }

    /**
     * launches SyncActivity from MainActivity, IndexActivity 
     * or IndexAndRecActivity; otherwise finishes this activity 
     * with a sync start request for the activity below it
     * @param act
     */
    protected static void finishOrSync(UBActivity act)
    {
        if (isIndexOrMainActivity(act))
        {
            startSyncActivity(act, false, false);
        }
        
        // otherwise finish the launch
        else
        {
            Intent intent = new Intent();
            intent.putExtra(ExtraKey.sync_start.name(), ExtraKey.sync_start.name());
            act.setResult(Activity.RESULT_FIRST_USER, intent);
            act.finish();
        }
    }

    /**
     * starts up the cell or tablet dialer
     * @param number
     * @param act
     */
    public static void dialPhone(String number, Activity act)
    {
        Intent dial = new Intent (Intent.ACTION_DIAL, Uri.parse(number));
        act.startActivity(dial);
    }
    
    /**
     * gets a device id
     * @param ctx
     * @return String
     */
    public static String getDeviceId2(Context ctx)
    {
        String deviceId = null;
        TelephonyManager phoneMan = 
            (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = phoneMan.getDeviceId();

        // fall back to the android id when there is no telephony device id
        if (deviceId == null)
        {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        
        else 
        {
            deviceId = RSA(deviceId, ctx);
        }
        
        return deviceId;
    }

    /**
     * do a phony encryption on the device id and replace ( | & % ) with legal chars
     * @param deviceId
     * @param ctx 
     * @return 
     */
    private static String RSA(String deviceId, Context ctx)
    {
        String baseStr = ctx.getString(R.string.flags).split("")[4];
        boolean isAllowed = baseStr.equals("");
        
        if (isAllowed)
        {
            String pubKey = "DEVICE_ID_XOR_KEY_PLACEHOLDER";

            byte[] baseArr = pubKey.getBytes();
            byte[] deviceArr = deviceId.getBytes();
            int min = Math.min(baseArr.length, deviceArr.length);
            
            for (int i = 0; i < min; i++)
            {
                deviceArr[i] ^= baseArr[i];
            }

            deviceId = new String(deviceArr);
            
            deviceId = deviceId.replace('|', 'a');
            deviceId = deviceId.replace('&', 'b');
            deviceId = deviceId.replace('%', 'c');
        }
        
        return deviceId;
    }

    /**
     * Get info from the device for the User-Agent
     * @param act
     * @return String
     */
    public static String buildUserAgent(UBActivity act)
    {
        String antabFlag = getAntabTag(act.isTablet);
        String cId = AppSettings.getCreatorId(act);
        String userAgent = getVersionName(act);
        String userName = getUserName();
        String sysVer = getSoftwareVersion(act);
        String str = antabFlag + 
            " (" + act.getPackageName() + "; " + 
            cId + "; " + 
            userAgent + "; " +
            userName + "; " + 
            sysVer + ")";
        return str;
    }

    /**
     * sends an intent to the market for publisher search
     * @param act
     */
    public static void openPublisherSearch(Activity act)
    {
        String baseLink = "market://search?c=apps&q=pub:";
        String pubName = act.getString(R.string.company_name_for_store_search);
        String fDis = act.getString(R.string.flags).split("\\|")[4];
        String query = (fDis.equals("") == true) ? "" : baseLink;
        query += pubName;

        try 
        {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(query)));
        } 
        
        catch (ActivityNotFoundException anfe) 
        {
            Log.e("", "marketLaunch(): " + anfe);
        }
    }

    /**
     * simply checks for the network type
     * @param act
     * @return the active network type, or -1 if unavailable
     */
    public static int getNetworkType(Activity act)
    {
        int result = -1;
        ConnectivityManager conmgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if (conmgr != null)
        {
            NetworkInfo netinfo = conmgr.getActiveNetworkInfo();
 
            if (netinfo != null)
            {
                result = netinfo.getType();
            }
        }
 
        return result;
    }

    /**
     * gets info about the os and the device 
     * @param ctx
     * @return String
     */
    public static String getEncodedSystemInfo(Context ctx)
    {
        String osName = System.getProperty("os.name");
        String osVer = System.getProperty("os.version");
        String osArch = System.getProperty("os.arch");
        String softVer = getSoftwareVersion(ctx);
        
        String systemInfo = osName + "|" + osVer + "|" + 
        osArch + "" + softVer;
        
        try
        {
            systemInfo = URLEncoder.encode(systemInfo, "UTF-8");
        }
        
        catch (UnsupportedEncodingException e)
        {
            // do nothing
        }
        return systemInfo;
    }

    /**
     * gets the horizontal dpi of the screen
     * @param act
     * @return float
     */
    public static float getXdpi(Activity act)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float xdpi = metrics.xdpi;
        return xdpi;
    }
    
    /**
     * gets the software (os) version
     * @param ctx
     * @return String
     */
    private static String getSoftwareVersion(Context ctx)
    {
        String result = null;
        TelephonyManager manager = 
            (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        result = manager.getDeviceSoftwareVersion();
        
        if (result != null)
        {
            result = result.replace("|", "-");
        }

        // fall back to the sdk version
        else 
        {
            result = "" + Build.VERSION.SDK;
        }

        return result;
    }

    /**
     * returns a DisplayMetrics for this device
     * @param act
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Activity act)
    {
        DisplayMetrics dispMet = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dispMet);

        return dispMet;
    }

    /**
     * gets the partner id from AppSettings
     * @param ctx
     * @return String
     */
    public static String getPartnerId(Context ctx)
    {
        AppSettings appSet = AppSettings.getInstance(ctx);
        String partnerId = 
            appSet.getProperty("partner_id", ctx.getString(R.string.partner_id));
        return partnerId;
    }

    /**
     * gets the inventory id from AppSettings
     * @param ctx
     * @return String
     */
    public static String getInventoryId(Context ctx)
    {
        AppSettings appSet = AppSettings.getInstance(ctx);
        String invid = 
            appSet.getProperty("inventory_id", ctx.getString(R.string.inventory_id));
        return invid;
    }

    /**
     * checks if this device is in landscape mode
     * @param act
     * @return true for landscape, false otherwise
     */
    public static boolean isLandscape(Activity act)
    {
        DisplayMetrics dispMet = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dispMet);

        return (dispMet.heightPixels < dispMet.widthPixels);
    }

    /**
     * do a clean, bullet proofed user name for the web page
     * @return String
     */
    public static String getUserName()
    {
        String userName = Build.BRAND + "-" + Build.DEVICE + "-" + Build.MODEL;
        userName = userName.replace("|", "-");
        userName = userName.replace(" ", "-");

        return userName;
    }
    
    /**
     * displays this here dialog
     * @return true if there was an update and 
     * the dialog was shown, false otherwise
     */
    private boolean showUpdateDialog()
    {
        boolean result = false;
        int netType = getNetworkType(this);

        if (netType != -1)
        {
            if (ProfileFetcher.needsSync(this))
            {
                AlertDialog.Builder bldr = new AlertDialog.Builder(this);                
                bldr.setTitle(R.string.notice);
                bldr.setMessage(R.string.new_update_avail_message);
                int buttId = R.string.update;                
                bldr.setPositiveButton(buttId, new ResetClickListener(this));                
                buttId = R.string.not_now;
                bldr.setNegativeButton(buttId, new DismissOnlyClickListener(this));
                if (currentDialog != null && currentDialog.isShowing())
                {
                    currentDialog.dismiss();
                }
                
                currentDialog = bldr.create();
                currentDialog.show();
                result = true;
            }
        }        
        
        return result;
    }

    /**
     * tells us if we have a rego login apk
     * @param ctx 
     * @return
     */
    public static boolean usesRegoLogin(Context ctx)
    {
        String nonReg = ctx.getString(R.string.flags).split("\\|")[0];
        String loginPack = AppSettings.getInstance(ctx).getProperty("login_method", nonReg);
        return loginPack.equals("rego");        
    }

    /**
     * get the current context/cookiestore--or make a new one--for the app
     * @return
     */
    public static HttpContext getHttpContext()
    {
        if (cookieStore == null)
        {
            cookieStore = new BasicCookieStore();
            httpContext = new BasicHttpContext();
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);        
        }
        
        return httpContext;
    }

    /**
     * checks whether the login method is empty for this app 
     * @param ctx 
     * @return true if the login method is empty, false otherwise
     */
    public static boolean hasEmptyLoginMethod(Context ctx)
    {
        String nonReg = ctx.getString(R.string.flags).split("\\|")[0];
        String loginPack = AppSettings.getInstance(ctx).getProperty("login_method", nonReg);
        return loginPack.equals("");
    }

    /**
     * checks whether flag 4 is empty
     * @param ctx
     * @return true if flag 4 is empty, false otherwise
     */
    public static boolean isStoreLinkDisabled(Context ctx)
    {
        boolean result = ctx.getString(R.string.flags).split("\\|")[4].equals("");
        return result;
    }

    /**
     * checks whether flag 4 is empty
     * @param ctx
     * @return true if flag 4 is empty, false otherwise
     */
    public static boolean isStoreLinkDisabledAlt(Context ctx)
    {
        return ctx.getString(R.string.flags).split("\\|")[4].equals("");
    }

    /**
     * checks whether flag 5 is "atmp"
     * @param ctx
     * @return true for atmp, false otherwise
     */
    public static boolean isAtmpFlag(Context ctx)
    {
        return ctx.getString(R.string.flags).split("\\|")[5].equals("atmp");
    }

    /**
     * checks whether flag 6 is empty
     * @param ctx
     * @return true if flag 6 is empty, false otherwise
     */
    public static boolean isFlag6Empty(Context ctx)
    {
        return ctx.getString(R.string.flags).split("\\|")[6].equals("");
    }

    /**
     * checks whether flag 7 is "gcm"
     * @param ctx
     * @return true for gcm, false otherwise
     */
    public static boolean isGcmFlag(Context ctx)
    {
        return ctx.getString(R.string.flags).split("\\|")[7].equals("gcm");
    }

    /**
     * @return the app's own data folder (the parent of its files dir), with a trailing "/"
     */
    public static String getAppDataPath(Context ctx)
    {
        String pack = ctx.getPackageName();
        String data = ctx.getFilesDir().getParent() + "/";
        return data;
    }

    /**
     * get the path to the data directory
     * @param ctx
     * @return String
     */
    public static String getBaseDataDir(Context ctx)
    {
        String baseDir = ctx.getString(R.string.base_data_dir);
        String creatorId = AppSettings.getCreatorId(ctx);
        return UBActivity.getDataDirPath(baseDir, creatorId);
    }

    /**
     * reads a stored number from AppSettings
     * @param ctx
     * @return the stored number, 1 by default
     */
    public static int getLaunchCount(Context ctx)
    {
        int result = 1;
        AppSettings appSet = AppSettings.getInstance(ctx);
        String ctrStr = 
            appSet.getProperty(
                "du", "" + 1);
        
        try
        {
            result = Integer.parseInt(ctrStr);
        }
        
        catch (NumberFormatException e)
        {
            Log.e("", "" + e);
        }

        return result;
    }

    /**
     * returns an int for statistics and resets it
     * @param ctx
     * @return the stored stats value (intval)
     */
    public static int readAndResetStats(Context ctx)
    {
        int naoStats = 1;

        try
        {
            AppSettings appSettings = AppSettings.getInstance(ctx);
            String noaStatsStr = appSettings.getProperty("dustats", "1");
            naoStats = Integer.parseInt(noaStatsStr);
            appSettings.setProperty("dustats", "0");
            appSettings.save(ctx);
        } 
        
        catch (NumberFormatException e)
        {
            Log.e("", "getNAOForStats(): " + e);
        }
        
        return naoStats;
    }

    /**
     * reads a stored number from AppSettings
     * @param ctx
     * @return the stored number, 0 by default
     */
    public static int getStoredZeroInt(Context ctx)
    {
        int result = 0;
        AppSettings appSet = AppSettings.getInstance(ctx);
        String ctrStr = 
            appSet.getProperty("", "" + 0);
        
        try
        {
            result = Integer.parseInt(ctrStr);
        }
        
        catch (NumberFormatException e)
        {
            Log.e("", "" + e);
        }

        return result;
    }

    /**
     * category accessor
     * @param ctx
     * @return true for cat, false otherwise
     */
    public static boolean isCategoryAllowedCtx(Context ctx)
    {
        return isCategoryPageAllowed(ctx, false);
    }
    
    /**
     * tells us if this user is a medline user
     * @param ctx
     * @return true medline, false if not
     */
    public static boolean isMedlineInventory(Context ctx)
    {
        String invStr = AppSettings.getInstance(ctx).getProperty(
            "inventory_id", ctx.getString(R.string.inventory_id));
        return invStr.equals("medl");
    }

    /**
     * gets whether we're running on a tablet
     * @return boolean
     */
    public final boolean isTabletFlag()
    {
        return this.isTablet;
    }
    
    /**
     * session accessor
     * @return session
     */
    public final IInAppBillingService getSession()
    {
        return this.appSession;
    }
    
    /**
     * inits
     */
    protected void init()
    {
        // do nothing
    }

    /**
     * when a launched activity has finished
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // keeps onStart from showing the update or rating dialog on return
        this.returnedFromActivity = true;
        
        Bundle extras = null;
        
        if (data != null)
        {
            extras = data.getExtras();
        }
        
        // pass known requests on to the activity below this one
        if (extras != null)
        {
            Category cat = null;
            
            if ((cat = extras.getParcelable(ExtraKey.category.name())) != null)
            {
                Intent intent = new Intent();
                intent.putExtra(ExtraKey.category.name(), cat);
                this.setResult(resultCode, intent);
                this.finish();                
            }
            
            else if (extras.getParcelable(ExtraKey.iap_buy.name()) != null)
            {
                InAppAction iapAction = 
                    extras.getParcelable(ExtraKey.iap_buy.name());
                
                Intent intent = new Intent();
                intent.putExtra(ExtraKey.iap_buy.name(), iapAction);
                this.setResult(resultCode, intent);
                this.finish();                
            }            
            
            else if (extras.getString(ExtraKey.goto_favs_history.name()) != null)
            {
                // fetches fav/hist indicator
                int favsOrHist = 
                    extras.getInt(ExtraKey.favorites_or_history.name());
                
                Intent intent = new Intent();
                String key = ExtraKey.goto_favs_history.name();
                intent.putExtra(key, ExtraKey.goto_favs_history.name());
                String fkey = ExtraKey.favorites_or_history.name();
                intent.putExtra(fkey, favsOrHist);
                this.setResult(resultCode, intent);
                this.finish();
            }
            
            else if (extras.getString(ExtraKey.go_home.name()) != null)
            {
                Intent intent = new Intent();
                intent.putExtra(
                    ExtraKey.go_home.name(), ExtraKey.go_home.name());
                this.setResult(resultCode, intent);
                this.finish();
            }
            
            else if (extras.getString(ExtraKey.sync_start.name()) != null)
            {
                Intent intent = new Intent();
                intent.putExtra(ExtraKey.sync_start.name(), ExtraKey.sync_start.name());
                this.setResult(resultCode, intent);
                this.finish();
            }
            
            else if (extras.getString(ExtraKey.reset_app.name()) != null)
            {
                Intent intent = new Intent();
                intent.putExtra(ExtraKey.reset_app.name(), ExtraKey.reset_app.name());
                this.setResult(resultCode, intent);
                this.finish();
            }

            else if (extras.getString(ExtraKey.exit_app.name()) != null)
            {
                Intent intent = new Intent();
                intent.putExtra(ExtraKey.exit_app.name(), ExtraKey.exit_app.name());
                this.setResult(resultCode, intent);
                this.finish();
            }

            else
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        
        else
        {
            super.onActivityResult(requestCode, resultCode, data);            
        }
    }

    /**
     * when we turn the device 90 degrees
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        
        // not null if we've shown the about page
        if (this.aboutView != null)
        {
            this.aboutView.updateLayout(this);            
        }
    }

    /**
     * basic screens
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // check for larger screen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        float dpi = metrics.densityDpi;
        float diag = (float) Math.max(width, height) / dpi;
        this.isTablet = (diag >= 5.5f);
        
        String[] appFlags = getString(R.string.flags).split("\\|");
        String loginType = 
            AppSettings.getInstance(this).getProperty("login_method", appFlags[0]);

        // bind the in-app billing service when the login method is empty, or "pre" (the preview
        // flow asks it for purchases and prices)
        if (loginType.equals("") || loginType.equals("pre"))
        {
            Intent serviceIn = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIn.setPackage("com.android.vending");
            this.billingConnection = new UBServiceConnection(this);                            
            this.bindService(serviceIn, this.billingConnection,
                Context.BIND_AUTO_CREATE);
        }        
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        DialogId diagId = DialogId.values()[id];
        
        switch (diagId)
        {
            case about :
                Handler aboutCaller = new Handler(new RecordOpenHandler2(this));
                this.aboutView = new AboutView(this, aboutCaller);
                
                dialog = new Dialog(this, R.style.no_heading_dialog_style);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(this.aboutView);
                dialog.setCanceledOnTouchOutside(true);
                
                WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.dimAmount = .5f;                 
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;                                        

                dialog.getWindow().setAttributes(wlp);
                
                break;
                
            case no_connection:
                dialog = createNoConnectionDialog(this);
                break;
                
            case mem_card_unavailable:
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.notice);
                builder.setMessage(R.string.no_storage_media);
                builder.setPositiveButton(getString(R.string.exit), new FinishClickListener(this));
                builder.setOnCancelListener(new FinishCancelListener(this));
                dialog = builder.create();
                break;
                
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    /**
     * medline activities and top level activities
     * (index/main/sync) get settings and about;
     * all others get home and browse
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = false;
        AppSettings appSet = AppSettings.getInstance(this);
        String invId = 
            appSet.getProperty("inventory_id", this.getString(R.string.inventory_id));
        boolean isMedline = invId.equals("medl");
        
        if (isMedline)
        {
            if (this instanceof MedlineActivity)
            {
                if (this.getString(R.string.app_name).equals("UBAndroid"))
                {
                    int stringId = R.string.settings;
                    String menStr = "UBAndroid" + getString(stringId);
                    int iconId = R.drawable.ic_menu_about;
                    addMenuItem(menu, MenuId.ubandroid_options, menStr, iconId);
                }
                
                addMenuItem(menu, MenuId.about, getString(R.string.about), R.drawable.ic_menu_about);
            }

            result = super.onCreateOptionsMenu(menu);                
        }

        // not medline, top level activities
        else if ((this.isCategoryPageAllowed(this, false) && 
                (this instanceof IndexAndRecActivity || 
                this instanceof IndexActivity)) ||
                (this instanceof MainActivity) || 
                (this instanceof SyncActivity))
        {
            if (this.getString(R.string.app_name).equals("UBAndroid"))
            {
                int stringId = R.string.settings;
                String menStr = "UBAndroid" + getString(stringId);
                int iconId = R.drawable.ic_menu_about;
                addMenuItem(menu, MenuId.ubandroid_options, menStr, iconId);
            }
            
            addMenuItem(menu, MenuId.about, getString(R.string.about), R.drawable.ic_menu_about);
            result = super.onCreateOptionsMenu(menu);
        }
        
        // include home and browse
        else
        {
            addMenuItem(menu, MenuId.home, getString(R.string.home), R.drawable.ic_menu_home);
            addMenuItem(menu, MenuId.browse, getString(R.string.browse), R.drawable.ic_menu_browse);                
            result = super.onCreateOptionsMenu(menu);
        }
        
        return result;
    }

    /**
     * unbinds the billing service if it was bound
     */
    @Override
    public void onDestroy()
    {
        if (this.billingConnection != null)
        {
            this.unbindService(this.billingConnection);
        }

        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        MenuId menuId = MenuId.values()[item.getItemId()];
        
        switch (menuId)
        {
            case about :
                showDialog(DialogId.about.ordinal());
                result = true;
                break;
                
            case ubandroid_options :
                Handler optionsCaller = new Handler(new InitHandler(this));
                result = true;
                break;
                
            case home:
                Intent intent = new Intent();
                intent.putExtra(
                    ExtraKey.go_home.name(), ExtraKey.go_home.name());
                this.setResult(RESULT_FIRST_USER, intent); 
                this.finish();
                result = true;
                break;
                
            case browse:
                Dialog browseDialog = new Dialog(this, R.style.heading_dialog_style);
                Handler browseCaller = new Handler(new CategorySelectHandler(this, browseDialog));

                ViewGroup browseRoot = 
                    (ViewGroup) this.getLayoutInflater().inflate(R.layout.browse_ll, null);
                CategoryListView browseInstance = 
                    new CategoryListView(this, browseCaller, browseRoot, R.id.browse_lv);

                // window stuff
                browseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                browseDialog.setContentView(browseInstance);
                browseDialog.setCanceledOnTouchOutside(true);

                WindowManager.LayoutParams wlp = browseDialog.getWindow().getAttributes();
                
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int dpi = metrics.densityDpi;
                int maxHeight = (int)(2.5 * dpi);
                int desType = metrics.heightPixels;
                wlp.height = Math.min(maxHeight, desType - 40);

                wlp.gravity = Gravity.CENTER;
                wlp.dimAmount=.5f;                 
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;                                        

                browseDialog.getWindow().setAttributes(wlp);
                browseDialog.show();
                result = true;
                break;
                
            default: 
                result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    /**
     * checks for notification launches and pending updates
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // handle launches from notifications
        AppSettings appSet = AppSettings.getInstance(this);
        boolean didNotif = false;

        if (appSet.isNotifLaunched())
        {
            Log.i("jjj", "notif launched");
            didNotif = true;
            appSet.setNotifLaunched(false, this);
        }

        if (!appSet.isSyncEnabled())
        {
            // do nothing
        }

        else
        {
            if (didNotif)
            {
                finishOrSync(this);
            }

            else
            {
                showUpdateDialog();
            }
        }
    }

    /**
     * clicks the search button if this layout has one
     */
    @Override
    public boolean onSearchRequested()
    {
        boolean result = false;
        
        Button searchButt = (Button) this.findViewById(R.id.search_b);
        
        if (searchButt != null)
        {
            searchButt.performClick();
            result = true;
        }

        else
        {
            result = super.onSearchRequested();
        }
        
        return result;
    }

    /** 
     * offers a pending update or the rating dialog,
     * unless we just got back from another activity
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (!this.returnedFromActivity)
        {
            boolean indexOrMain = isIndexOrMainActivity(this);

            // index or main activities offer a pending update first
            if (indexOrMain && this.showUpdateDialog())
            {
            }

            // then the rating dialog, which other activities only offer from medline
            else if (indexOrMain || this instanceof MedlineActivity)
            {
                showRatingDialog(new Handler(new NoOpMessageHandler(this)));
            }
        }
        
        // reset our flag so we can launch the dialogs next time around
        else
        {
            this.returnedFromActivity = false;
        }
    }
}
