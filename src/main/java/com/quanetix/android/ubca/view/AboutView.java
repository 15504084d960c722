package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.SyncActivity;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;

import java.util.ArrayList;
import java.util.Collections;

public final class AboutView extends RelativeLayout {
  /**
   * Kept so updateLayout can change the height of the inflated child in place instead of building
   * new params.
   */
  private RelativeLayout.LayoutParams layoutParams;
  int tapCount = 0;
  
  public AboutView(UBActivity act, Handler mHandler) {
    super(act);
    RelativeLayout rl = (RelativeLayout)act.getLayoutInflater().inflate(
      R.layout.about_view_rl, null);
    
    layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, computeHeight(act));
    addView(rl, layoutParams); 
    
    // Suffix appended to the version string: "m" if the first store-link check is true, else "a"
    // if the alternate check is true, else nothing.
    String prop = "";
    if (UBActivity.isStoreLinkDisabled(act)) prop = "m";
    else if (UBActivity.isStoreLinkDisabledAlt(act)) prop = "a";
    TextView tv = (TextView)findViewById(R.id.about_text_app_name);
    tv.setText(act.getString(R.string.app_name) + " " +
      act.getString(R.string.build) + 
      " " + UBActivity.getVersionName(act) + prop);
    tv = (TextView)findViewById(R.id.about_text_copyright);
    tv.setText("\u00A9 2000-" + act.getString(R.string.copyright_year) +
      " Example Labs LLC  " + act.getString(R.string.allrightsreserved));
    
    // When the activity is a SyncActivity, no abstracts are gathered, so the WebView is hidden and
    // the logo gets no click listener.
    boolean haveActiski = act instanceof SyncActivity;
    ArrayList abtres = new ArrayList();
    if (!haveActiski) {    
      ArrayList resabstr = new ArrayList();      
      // Fills resabstr with entries of type "ABT"; only each entry's extra string is kept in
      // abtres.
      ResourceDB.getInstance(act).loadByType(act, "ABT", resabstr, false);
      for (int i = 0; i < resabstr.size(); i++) {
        ResourceEntry resEnt = (ResourceEntry)resabstr.get(i);
        abtres.add(resEnt.getExtra());
      }
      CategoriesDatabase cdb = CategoriesDatabase.getInstance(act);
      // The categories database appends its abstracts to the same list, so both sources are sorted
      // together by TitleComparator.
      cdb.collectAbstracts(act, abtres);
      Collections.sort(abtres, new TitleComparator(this));
    }
  
    String os = "";
    // Each abstract becomes white size-4 text followed by a line break; an empty list leaves os
    // empty and hides the WebView below.
    for (int i = 0; i < abtres.size(); i++) {
      String abentry = "<font color=\"white\" size=\"4\">" + (String)abtres.get(i) + 
        "</font><br>";
      os += abentry;
    }
    WebView wv = (WebView)rl.findViewById(R.id.about_text_abt_resource);
    if (os.length() > 0) {
      wv.setVisibility(View.VISIBLE);
      wv.setWebViewClient(new RecordWebViewClient(this, act, mHandler));
      // Colour 0 is fully transparent, so the panel background shows through the page.
      wv.setBackgroundColor(0);
      // Rewrites each `<a l="` into `<a href="l:`, so those anchors become real links with the l:
      // scheme that the page's WebViewClient sees when tapped.
      os = "<head>" +
           "<meta http-equiv=\"Content-type\" content=\"text/html; " +
           "charset=utf-8\"/>" +
           "<body link=\"white\">" + 
           os.replace("<a l=\"", "<a href=\"l:") + "</body>";
      wv.loadData(os, "text/html", "utf-8");
    } else wv.setVisibility(View.GONE);
    
    ImageView topLogo = (ImageView) findViewById(R.id.about_top_logo);
    if (!haveActiski)
      topLogo.setOnClickListener(new EasterEggClickListener(this, act));
    
    Button clearDataBtn = (Button)rl.findViewById(R.id.clear_data_b);  
    clearDataBtn.setOnClickListener(new ClearDataClickListener(this, act));
  }

  /**
   * Phones get the screen height minus 100 px. Tablets get at least 300 px and two thirds of the
   * height in landscape, or half of it in portrait. For example, a 1200 px landscape tablet gives
   * 800, and 400 px gives max(300, 266) = 300.
   */
  private static int computeHeight(UBActivity act) {
    DisplayMetrics metrics = UBActivity.getDisplayMetrics(act);
    if (!act.isTabletFlag())
      return metrics.heightPixels - 100;        
    boolean landscape = UBActivity.isLandscape(act);    
    return landscape ? Math.max(300, (int)(metrics.heightPixels / 1.5f)) : 
      metrics.heightPixels / 2;    
  }
  
  /**
   * Changes the height on the params object already attached to the inflated child, then asks for
   * a redraw.
   */
  public final void updateLayout(UBActivity act) {
    layoutParams.height = computeHeight(act);    
    invalidate();
  }  
}
