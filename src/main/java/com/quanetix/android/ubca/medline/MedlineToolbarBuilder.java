package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

/**
 * MedlineToolbarBuilder:  builds the Grapherence toolbar for a citation,
 *                         fetching its JSON from the back-end API in the
 *                         background; the JSON is handled by ArticleJsonHandler
 */
public final class MedlineToolbarBuilder {
    
    // host activity
    UBActivity activity;
    
    // our layout that contains our graphs, help button, etc.
    RelativeLayout toolbarLayout;    
    
    // API path
    private String apiPath = "gjson";
    
    // JSON fetched from the API
    String jsonResult = null;
    
    // reference to web view
    WebView webView;
    
    // PMID we want to show graphs for (if provided)
    private String pmid;
    
    // ContentCategory that relates to Medline database
    private MedlineCategory category;
    
    // type of Grapherence result we're interested in
    private String type;
    
    // handler passed in by the caller
    Handler handler;
                 
    // constructor
    public MedlineToolbarBuilder( UBActivity activity,
                                  WebView webView,
                                  MedlineCategory category,
                                  String pmid,
                                  String type,
                                  Handler handler ) {
        
        // init
        this.activity = activity;
        
        // reference to the webView we want to push the graph link into
        this.webView = webView;
        
        // reference to the PMID we want to see the Grapherence graph for
        this.pmid = pmid;
        
        // the ContentCategory that relates to Medline
        this.category = category;
        
        // the type of graph to fetch
        this.type = type;
        
        // handler from the caller
        this.handler = handler;
    }
      
    // method to build toolbar and return it as a ViewGroup
    public ViewGroup buildToolbar() {
        
        // either handset or tablet layout
        toolbarLayout = (RelativeLayout)activity.getLayoutInflater().inflate(
            ( !activity.isTabletFlag() && !UBActivity.isLandscape(activity) ) ?
                R.layout.grapherence_toolbar_rl :
                R.layout.grapherence_toolbar_rl_tab,
            null
        );
        
        // a Handler to handle JSON retrieved from API
        final Handler grahperenceHandler = new Handler( new ArticleJsonHandler(this) );
        
        // if we already have the JSON, don't bother fetching
        if ( this.jsonResult != null ) {
        
            // create a Message carrying the JSON
            Message msg = new Message();
            // A cached result goes through the same handler as a fresh fetch, so both paths fill
            // the toolbar the same way. Each call to buildToolbar inflates a new layout, and the
            // handler fills whichever layout is current when the message arrives.
            msg.obj = this.jsonResult;
            
            // send it!
            grahperenceHandler.sendMessage(msg);        
        }
        
        // otherwise, fetch from API and then call back on completion
        else if ( this.pmid != null ) {
            
            // user's activation key
            String activationKey = AppSettings.getInstance(activity).getActivationKey();
            
            // language code
            String languageCode = activity.getString( R.string.country_code );
            
            // platform tag
            String platformTag = UBActivity.getAntabTag( activity.isTabletFlag() );
            
            // API URL for this PMID
            String url = category.getApiBaseUrl() + apiPath + "/" + this.pmid + "?ck=" + activationKey +
                "&ln=" + languageCode +
                "&pl=" + platformTag +
                "&t=" + type;
            
            // run the fetch in the background
            HttpUtil.runInBackground(
                activity,
                url,
                grahperenceHandler
            );        
        }    
    
        // all the rest is handled by our ArticleJsonHandler when the fetch
        // is finally complete!
        return toolbarLayout;
    }
}
