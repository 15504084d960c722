/*
 * Wraps a CatListPageSwitcher with left and right page buttons and a row of checkbox page
 * indicators. If the switcher has no items or there is no activation key, the constructor stops
 * early: paging stays disabled and no child views are added. Otherwise update rebuilds the
 * indicators from the switcher's page count and currentPage and enables the buttons at the ends.
 * PageSelector, PreviousPageClickListener and NextPageClickListener all receive this instance.
 * onConfigurationChanged repopulates the switcher and returns to the first page.
 */
package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.Vector;

public class CatsPageControl extends RelativeLayout {
  CatListPageSwitcher pageSwitcher;
  int currentPage = 0;
  private Button leftButton, rightButton;
  private Activity activity;
  /**
   * One CheckBox per page, in page order; update clears and rebuilds it.
   */
  Vector pageIndicators = new Vector();
  private Resources resources;
  private boolean pagingEnabled = true;
  private int densityDpi;
  private LinearLayout indicatorRow;
  
  public CatsPageControl(Activity act,
                         Handler handler,
                         int rheight,
                         int hheight) {
      
    super (act);
    activity = act;
    densityDpi = UBActivity.getDisplayMetrics(activity).densityDpi;
    setGravity(Gravity.CENTER_VERTICAL);
    // The switcher gets the row height minus the indicator strip height, and the indicators get
    // hheight below it, so the buttons spanning both cover the full rheight.
    int useHeight = rheight - hheight;
    pageSwitcher = new CatListPageSwitcher(act, handler, useHeight);
    // On this early return, resources, the buttons and indicatorRow stay null and the switcher is
    // never added as a child; isPaged then reports false.
    if (pageSwitcher.getItemCount() == 0 ||                         
        !AppSettings.getInstance(activity).hasActivationKey()) {
      pagingEnabled = false;
      return;
    }
    
    resources = activity.getResources();
    
    //pager controls    
    FrameLayout flCatsLeftDiv = new FrameLayout(activity);
    // Fixed ids let RelativeLayout rules refer to these views; the indicator strip is placed BELOW
    // the switcher's id.
    flCatsLeftDiv.setId(14); 
    leftButton = new Button(activity);
    leftButton.setBackgroundDrawable(resources.getDrawable(
      R.drawable.cats_list_left_button_states));
    leftButton.setOnClickListener(new PreviousPageClickListener(this));
    FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, 
      LayoutParams.WRAP_CONTENT);
    rl.gravity = Gravity.CENTER;
    flCatsLeftDiv.addView(leftButton, rl);

    FrameLayout catsRight = new FrameLayout(activity);
    catsRight.setId(15); 
    rightButton = new Button(activity);
    rightButton.setBackgroundDrawable(resources.getDrawable(
      R.drawable.cats_list_right_button_states));
    rightButton.setOnClickListener(new NextPageClickListener(this));
    rl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
      LayoutParams.WRAP_CONTENT);
    rl.gravity = Gravity.CENTER;
    catsRight.addView(rightButton, rl);

    RelativeLayout rr = new RelativeLayout(act);
    pageSwitcher.setId(25551);
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
      LayoutParams.FILL_PARENT, useHeight);
    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
    rr.addView(pageSwitcher, rlp);
      
    indicatorRow = new LinearLayout(act);
    indicatorRow.setOrientation(LinearLayout.HORIZONTAL);
    // Lets the switcher report each target page back to this control.
    pageSwitcher.setPageChangeListener(new PageSelector(this));  
    
    RelativeLayout rlinds = new RelativeLayout(act);
    RelativeLayout.LayoutParams riap = new RelativeLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    riap.addRule(RelativeLayout.CENTER_VERTICAL);
    rlinds.addView(indicatorRow, riap);
      
    //for keeping track of pages
    rlp = new RelativeLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, hheight);
    rlp.addRule(RelativeLayout.BELOW, pageSwitcher.getId());
    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    rr.addView(rlinds, rlp);
    
    rlp = new RelativeLayout.LayoutParams(
      LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(rr, rlp);
      
    //paging controls
    int btnWidth = (int)(densityDpi * 0.25f);     
    RelativeLayout.LayoutParams pgParams = new RelativeLayout.LayoutParams(
           btnWidth, hheight + useHeight);
    pgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    // The buttons are added after the centred content, so they draw over its left and right edges.
    addView(flCatsLeftDiv, pgParams);
    pgParams = new RelativeLayout.LayoutParams(btnWidth,
             hheight + useHeight);
    pgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    addView(catsRight, pgParams);
    
    update();
  }

  /**
   * Used from XML: no switcher is created, so onConfigurationChanged returns immediately and
   * update does nothing.
   */
  public CatsPageControl(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * indicatorRow is set only on the full construction path, together with the buttons, so this
   * guard also protects leftButton and rightButton. The page count is the switcher's child count,
   * and indicators appear only when there are at least two pages.
   */
  final void update() {
    if (indicatorRow == null) return;
    indicatorRow.removeAllViews();
    pageIndicators.removeAllElements();
    int pages = pageSwitcher.getChildCount();
    if (pages > 1) {
      indicatorRow.setVisibility(View.VISIBLE);
      for (int i = 0; i < pages; i++) {
        CheckBox cb = new CheckBox(activity);
        cb.setButtonDrawable(resources.getDrawable(
          R.drawable.cats_list_page_button_states));
        cb.setChecked(i == currentPage);
        // Disabled so a tap cannot toggle the checkbox; only currentPage decides which one is
        // checked.
        cb.setEnabled(false);
        cb.setGravity(Gravity.CENTER);
        // 53 units scaled by density, e.g. 240 dpi gives 79.5, truncated to 79 px.
        float dp = 53f * (densityDpi / 160f);
        cb.setWidth((int)dp);
        FrameLayout frl = new FrameLayout(activity);
        frl.addView(cb);
        frl.setPadding(5, 0, 5, 0);
        pageIndicators.add(cb);
        indicatorRow.addView(frl,
          new LinearLayout.LayoutParams(
           LayoutParams.WRAP_CONTENT,
           LayoutParams.WRAP_CONTENT));
      }
    } else indicatorRow.setVisibility(View.GONE);
    leftButton.setEnabled(currentPage > 0);
    rightButton.setEnabled(currentPage < pageSwitcher.getChildCount() - 1);
  }  
  
  public final boolean isPaged() {
    return pagingEnabled;
  }
  
  /**
   * Rebuilds the tiles for the new screen size, because tiles per page depend on width, then
   * resets to page 0 and redraws the indicators.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (pageSwitcher == null) return;
    pageSwitcher.refresh();
    currentPage = 0;
    pageSwitcher.goToPage(currentPage);
    update();
  } 
}
