/*
 * Runs the in-app purchase flow against Google Play billing and the app's server, and wraps a
 * catalog search index. fetchInAppActions asks the server for the user's actions, and
 * ActionListCallback prices them with queryPrices. startPurchase makes a server request whose
 * reply BuyCallback uses to launch the Google purchase UI. The activity then routes the result
 * with request code 1001 to handleActivityResult, which, like queryPurchasedItems, ends in
 * handlePurchaseResult starting a background activation. Replies use arg1 for list and buy
 * statuses and what for purchase statuses, while an instance separately opens an EntryIndex for
 * one catalog and counts matches in it.
 */
package com.quanetix.android.ubca.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.catalog.EntryIndex;
import com.quanetix.android.ubca.catalog.IndexChain;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.ActivationInfo;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {

    private String appKey;
    private int catalogId;
    private int qisCode = 0;
    private String locale;

    /**
     * Stays null when IndexChain.open returns nothing; countMatches and isReady check it together
     * with initialized.
     */
    private EntryIndex dataSource = null;

    private boolean initialized = false;


    /**
     * The catalog index is opened during construction, so the constructor waits for
     * IndexChain.open to return.
     */
    public InAppBilling(Context ctx, String appKey, int catalogId, String locale) {
        this.appKey = appKey;
        this.catalogId = catalogId;
        this.locale = locale;

        // get QIS code for the app from the metadata
        ResourceDB db = ResourceDB.getInstance(ctx);
        ResourceEntry re = db.findByExtra(ctx, appKey, "QIS");
        if (re != null) {
            String fullText = re.getText();
            // The QIS code is the text after the first comma, trimmed and parsed as an int; for
            // example, text x, 12 gives 12. A missing entry, no comma or a non-number leaves it at
            // 0.
            int ccPos = fullText.indexOf(',');
            if (ccPos != -1) {
                String qStr = fullText.substring(ccPos + 1).trim();
                try {
                    qisCode = Integer.parseInt(qStr);
                }
                catch (NumberFormatException e) {
                }
            }
        }

        // open the data source for the catalog
        dataSource = IndexChain.open(ctx, this.appKey, catalogId, qisCode, this.locale);

        // mark it done so when the queries happen we know we are ready or not
        initialized = true;
    }


    /**
     * Makes one getSkuDetails call for all the actions' product_id values and maps each returned
     * productId to Google's formatted price string. The map is empty when there is no session, no
     * actions, a null reply or a RemoteException. A JSONException from a bad action or detail
     * entry goes to the caller, and duplicate product ids collapse to one key.
     */
    static HashMap queryPrices(UBActivity activity, JSONArray actions) throws JSONException {
        HashMap prices = new HashMap();

        IInAppBillingService session = activity.getSession();

        if (session == null) {
            Log.e("jjj", "queryPricesFromGoogle, service is null");
        }
        else {
            // put the list of ids of all actions into one arraylist for the query
            try {
                int actionCount = actions.length();
                ArrayList skuList = new ArrayList();
                for (int i = 0; i < actionCount; i++) {
                    JSONObject action = actions.getJSONObject(i);
                    String skuValue = action.getString("product_id");
                    skuList.add(skuValue);
                }

                if (skuList.size() > 0) {
                    Bundle queryBundle = new Bundle();
                    queryBundle.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Uses version 3 of the billing API with type inapp, matching the getBuyIntent
                    // and getPurchases calls elsewhere.
                    Bundle skuDetails = session.getSkuDetails(3, activity.getPackageName(), "inapp", queryBundle);
                    if (skuDetails != null) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            prices.put(sku, price);
                        }
                    }
                    else {
                        Log.e("jjj", "skuDetails is null");
                    }
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return prices;
    }


    /**
     * Returns at once, and ActionListCallback later receives the response text in msg.obj.
     * Handler(Callback) binds to the calling thread's Looper, so this must run on a thread that
     * has one, such as the UI thread.
     */
    public static void fetchInAppActions(UBActivity activity, Handler replyHandler) {
        // get all in-app actions available for the logged in user
        AppSettings appSettings = AppSettings.getInstance(activity);
        Handler handler = new Handler(new ActionListCallback(activity, replyHandler));
        String activationKey = appSettings.getActivationKey();
        StringBuffer url = new StringBuffer();
        url.append(appSettings.getBaseUrl(activity));
        url.append("apis/in_app_action?");
        url.append("pid=");
        url.append(UBActivity.getPartnerId((Context) activity));
        url.append("&cid=");
        url.append(AppSettings.getCreatorId(activity));
        url.append("&dk=");
        url.append(46);
        // the activation key stays out of the log
        int loggedLength = url.length();
        // The ck parameter is added only for a non-empty activation key.
        if (activationKey != null && activationKey.length() > 0) {
            url.append("&ck=");
            url.append(activationKey);
        }
        Log.i("jjj", "get in app actions, url: " + url.substring(0, loggedLength));
        HttpUtil.runInBackground(activity, url.toString(), handler);
    }


    /**
     * With no network the user sees a dialog and replyHandler never gets a message. Otherwise the
     * server's reply goes to BuyCallback, which launches the purchase.
     */
    public static void startPurchase(UBActivity activity, InAppAction action, Handler replyHandler) {
        // check for connection usability at the app level first
        if (UBActivity.getNetworkType(activity) == -1) {
            // no connection at all
            UBActivity.buildNoConnectionDialog(activity, null, true).show();
        }
        else {
            // we are online somehow
            AppSettings appSettings = AppSettings.getInstance(activity);
            Handler h = new Handler(new BuyCallback(activity, appSettings, action, replyHandler));
            HttpUtil.runInBackground(activity, appSettings.getBaseUrl(activity) + "apis/google_in_app_purchase_service?gn=true", h);
        }
    }


    /**
     * Posts the form parameters and copies the response body into the caller's buffer without
     * returning a length, so the caller must size data for the whole reply. Reading goes on until
     * the stream ends or the buffer is full, since a read with zero space left returns 0 and ends
     * the loop. Encoding and other IO failures are only logged and can leave data partly filled,
     * while an unknown host is rethrown.
     */
    public static void httpPost(byte[] data, String u, ArrayList postParams) throws UnknownHostException {
        int numBytesRead = 0;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost;
            httppost = new HttpPost(u);
            HttpEntity reqEntity = new UrlEncodedFormEntity(postParams);
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();
            int len = in.read(data, 0, data.length);
            Log.i("jjj", "read len: " + len);
            while (len > 0) {
                numBytesRead += len;
                len = in.read(data, numBytesRead, (data.length - numBytesRead));
            }
            in.close();
        }
        catch (UnsupportedEncodingException uee) {
            Log.e("ubsync", "httpPost UnsupportedEncodingException: " + uee);
        }
        catch (UnknownHostException uhe) {
            throw sneakyThrow(uhe);
        }
        catch (IOException ioe) {
            Log.e("ubsync", "httpPost IOException: " + ioe);
        }
    }


    /**
     * Tests the url's host against every IWL resource entry, using each entry's extra text as a
     * host fragment. A match is a substring test, so host shop.example.com passes for entry
     * example.com. A host containing the fixed literal below passes too, and a malformed url
     * yields an empty host.
     */
    public static boolean isTrustedUrl(Context ctx, String url) {
        boolean result = false;

        ResourceDB db = ResourceDB.getInstance(ctx);
        if (db != null) {
            ArrayList idCol = new ArrayList();
            db.collectIds("IWL", null, idCol);

            for (int i = 0; i < idCol.size(); i++) {
                ResourceEntry re = db.findById(ctx, (Integer) idCol.get(i));
                String host = re.getExtra();
                if (getHost2(url).contains(host)) {
                    return true;
                }
            }
        }
        if (getHost2(url).contains("appvendor")) {
            return true;
        }
        else {
            return result;
        }
    }


    /**
     * Returns true only when an activation thread was started. Other request codes, and a missing
     * data Intent for a user without a Google purchase, return false without sending any reply.
     */
    public static boolean handleActivityResult(UBActivity activity, int requestCode, int resultCode, Intent data, Handler replyHandler) {
        boolean result = false;

        if (requestCode == 1001) {
            // an activation is already active, go on as if the purchase succeeded
            ActivationInfo ui = ActivationInfo.getInstance(activity);
            if (ui != null && ui.isBoughtFromGoogle()) {
                // Forcing RESULT_OK with null purchase data and signature posts an activation
                // without Google's receipt.
                resultCode = Activity.RESULT_OK;
                result = handlePurchaseResult(activity, resultCode, null, null, replyHandler);
            }
            else {
                if (data != null) {
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    result = handlePurchaseResult(activity, resultCode, purchaseData, dataSignature, replyHandler);
                }
            }
        }

        return result;
    }


    /**
     * On RESULT_OK, posts cid, the purchase data and the signature to the purchase service on a
     * new thread running ActivationTask, with KeyStatusHandler and ActivationResponseHandler
     * receiving its progress. A true result means only that the thread was started, not that
     * activation succeeded. Any other code sends a what 2 failure at once.
     */
    private static boolean handlePurchaseResult(UBActivity activity, int resultCode, String purchaseData, String dataSignature, Handler replyHandler) {
        boolean result = false;

        if (resultCode == activity.RESULT_OK) {
            // send the purchase to the server for activation
            AppSettings appSettings = AppSettings.getInstance(activity);
            Handler activationHandler = new Handler(new ActivationResponseHandler(activity, appSettings, replyHandler));
            String url = appSettings.getBaseUrl(activity);
            url += "apis/google_in_app_purchase_service?";
            String creatorId = AppSettings.getCreatorId(activity);
            ArrayList postParams = new ArrayList();
            postParams.add(new BasicNameValuePair("cid", creatorId));
            postParams.add(new BasicNameValuePair("IN_APP_PURCHASE_DATA", purchaseData));
            postParams.add(new BasicNameValuePair("IN_APP_DATA_SIGNATURE", dataSignature));

            Handler keyStatusHandler = new Handler(new KeyStatusHandler(activity, appSettings, activationHandler));
            (new Thread(new ActivationTask(activity, appSettings, keyStatusHandler, activationHandler, url, postParams))).start();

            result = true;
        }
        else {
            Message msg = new Message();
            msg.what = 2;   // what == 2 means status failure
            // Cancellation and RESULT_FIRST_USER send the failure with no reason text in obj. Any
            // other code, for example 5, gets the fail-reason string with the code appended.
            if (resultCode != Activity.RESULT_CANCELED && resultCode != Activity.RESULT_FIRST_USER) {
                msg.obj = activity.getString(R.string.query_purchase_fail_reason_4) + " (result code: " + resultCode + ")";
            }
            replyHandler.sendMessage(msg);
        }

        return result;

    }



    /**
     * Returns the host part of url, or an empty string when the URL cannot be parsed.
     */
    private static String getHost2(String url) {
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        }
        catch (MalformedURLException mre) {
        }

        return host;
    }


    /**
     * Looks for an existing Google purchase to restore. Replies use what 1 when the user owns
     * nothing, and what 2 with a reason string on failure. A found purchase, or an activation
     * already bought from Google, goes to handlePurchaseResult instead, which starts the
     * activation. A null replyHandler suppresses this method's own replies.
     */
    public static void queryPurchasedItems(UBActivity activity, Handler replyHandler) {
        IInAppBillingService session = activity.getSession();
        if (session == null) {
            Log.e("jjj", "queryPurchasedItems, service is null");
            if (replyHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = activity.getString(R.string.query_purchase_fail_reason_1);
                replyHandler.sendMessage(msg);
            }
        }
        else {
            // first check if we have an active activation key, no sense in
            // making this query (or continuing) if we already have an active
            // activation
            ActivationInfo ui = ActivationInfo.getInstance(activity);
            if (ui != null && ui.isBoughtFromGoogle()) {
                handlePurchaseResult(activity, activity.RESULT_OK, null, null, replyHandler);
            }
            else {
                try {
                    Bundle ownedItems = session.getPurchases(3, activity.getPackageName(), "inapp", null);
                    if (ownedItems == null) {
                        Log.e("jjj", "ownedItems is null");
                        if (replyHandler != null) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = activity.getString(R.string.query_purchase_fail_reason_2);
                            replyHandler.sendMessage(msg);
                        }
                    }
                    else {
                        // A RESPONSE_CODE of 0 is the billing API's success value; anything else
                        // is reported with failure reason 2.
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            if (ownedSkus.size() > 0) {
                                // Only the first owned purchase and its signature are forwarded;
                                // the two lists are paired by index.
                                String purchaseData = ownedSkus == null ? null : ownedSkus.get(0);
                                String signature = signatureList == null ? null : signatureList.get(0);
                                handlePurchaseResult(activity, activity.RESULT_OK, purchaseData, signature, replyHandler);
                            }
                            else {
                                if (replyHandler != null) {
                                    replyHandler.sendEmptyMessage(1);   // what == 1 means status OK
                                }
                            }
                        }
                        else {
                            if (replyHandler != null) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = activity.getString(R.string.query_purchase_fail_reason_2);
                                replyHandler.sendMessage(msg);
                            }
                        }
                    }
                }
                catch (RemoteException re) {
                    re.printStackTrace();
                    Log.e("jjj", "queryPurchasedItems re: " + re);
                    if (replyHandler != null) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = activity.getString(R.string.query_purchase_fail_reason_2);
                        replyHandler.sendMessage(msg);
                    }
                }
            }
        }
    }


    //
    //  STATIC: utility methods
    //


    public static String[] splitString(String s, String delim) {
        // Splits on every occurrence of delim and keeps empty pieces. For example, a,,b on a comma
        // gives a, an empty piece and b, while a, gives a and an empty piece.
        Vector accum = new Vector();
        int delimLen = delim.length();
        int pos = 0;
        while ((pos = s.indexOf(delim)) != -1) {
            accum.addElement(s.substring(0, pos));
            s = s.substring(pos + delimLen);
        }

        // append whatever is left over of the string at the end, whether it be zero
        // length or not, so the result always has at least one element
        accum.addElement(s);

        String msg = "";

        String ret[] = new String[accum.size()];
        for (int i = 0; i < accum.size(); i++) {
            ret[i] = (String) accum.elementAt(i);
        }
        return ret;
    }


    public static void launchWeb(String url, Activity activity) {
        Intent webi = new Intent("android.intent.action.VIEW");
        try {
            // A null url makes Uri.parse throw, so a fixed fallback page is opened instead.
            webi.setData(Uri.parse(url));
        }
        catch (NullPointerException npe) {
            Log.e("ub", "webLaunch error: " + npe.toString());
            webi.setData(Uri.parse("http://www.appvendor.example/404"));
        }
        finally {
            try {
                activity.startActivity(webi);
            }
            catch (ActivityNotFoundException anfe) {
                // When no activity handles the VIEW intent, the error and the class names in its
                // stack are only logged, and the caller is not told.
                Log.e("ub", "webLaunch error: " + anfe.toString());
                StackTraceElement[] stack = anfe.getStackTrace();
                for (int i = 0; i < stack.length; i++) {
                    Log.e("ub", ((StackTraceElement) stack[i]).getClassName());
                }
            }
        }
    }


    /**
     * Opens the data source lazily only before the first initialization. After the constructor has
     * run with a failed open, initialized is true and dataSource is null, so the guard is false
     * and the result is 0. Otherwise it returns the count from collectMatches, called with the
     * fixed argument 20.
     */
    public int countMatches(Context ctx, TreeSet searchStrings, String appKey, boolean rebuildLib) {
        int count = 0;

        // once initialized without a data source, don't try to open it again
        if (!initialized || dataSource != null) {
            if (dataSource == null) {
                dataSource = IndexChain.open(ctx, this.appKey, catalogId, qisCode, locale);
                initialized = true;
            }
            if (dataSource != null) {
                count = dataSource.collectMatches(searchStrings, appKey, 20, rebuildLib);
            }
        }
        return count;
    }


    public boolean isReady() {
        // True only after an open that produced a data source.
        return (initialized && dataSource != null);
    }


    public int getCatalogId() {
        return catalogId;
    }


    public EntryIndex getDataSource() {
        return dataSource;
    }


    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged. The RuntimeException return type lets the caller write throw
        // sneakyThrow(...), so the compiler treats that branch as ending.
        throw (T) thrown;
    }


}
