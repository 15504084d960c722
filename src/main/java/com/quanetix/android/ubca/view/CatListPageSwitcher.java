/*
 * Shows category tiles as a horizontally paged strip. populate reads tiles from
 * LargeCategoryAdapter and sends each through addView, which groups them into page containers of
 * itemsPerPage tiles. onLayout places those pages side by side, and scrollX selects the visible
 * one. onTouchEvent drags the strip, then flings or snaps to a page through scrollToPage and the
 * Scroller; computeScroll steps the animation and commits currentPage when it ends. A tap without
 * a drag posts the tapped tile's adapter item to the handler and jumps to that tile's page.
 */
package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.LargeCategoryAdapter;

import java.util.Vector;

public class CatListPageSwitcher extends RelativeLayout {
  /**
   * Animates scrollX between page offsets; computeScroll reads it on each frame.
   */
  private Scroller scroller;
  private VelocityTracker velocityTracker;
  private int currentPage;
  /**
   * -1 means no page change is pending; scrollToPage sets it, and computeScroll copies it into
   * currentPage once the scroller finishes.
   */
  private int targetPage = -1;
  private int touchState = TOUCH_STATE_RESTING;
  private static final int TOUCH_STATE_RESTING = 0;
  private static final int TOUCH_STATE_SCROLLING = 1;
  private int touchSlop;
  private float downX;
  private float downY;
  private int maxFlingVelocity;
  /**
   * The first onMeasure jumps straight to currentPage, because page offsets depend on the width,
   * which is only known then.
   */
  private boolean needsInitialScroll = true;
  private PageSelector pageChangeListener;  
  Handler handler = null;
  LargeCategoryAdapter adapter = null;
  /**
   * Holds every tile in adapter order, so a tile's index here equals its adapter position;
   * selectedIndex indexes into it.
   */
  private Vector<LinearLayout> pageViews = new Vector<LinearLayout>();
  /**
   * The page row receiving new tiles until it holds itemsPerPage of them.
   */
  private LinearLayout currentRow = null;
  private Activity activity = null;
  private float density;
  /**
   * Index of the pressed tile, or -1. It is read by onTouchEvent and reset to -1 on every
   * ACTION_UP.
   */
  int selectedIndex = -1;
  private int itemsPerPage = 5;
  private int itemHeight;
  private int pageCount;

  /**
   * init must run first because it creates the Scroller. density and itemHeight must be set before
   * populate, since addView and populate size tiles from them.
   */
  public CatListPageSwitcher(Activity act, Handler h, int height) {
    super (act);
    init();
    activity = act;
    // Scale from dpi to pixels, e.g. 240 dpi gives 1.5, so a 150-unit tile is 225 px wide.
    density = UBActivity.getDisplayMetrics(activity).densityDpi / 160f;
    handler = h;
    adapter = new LargeCategoryAdapter(activity);
    itemHeight = height;
    populate();
  }

  /**
   * Used from XML: no activity, handler or adapter is set and populate is not called, so adding a
   * tile here would fail on the null adapter.
   */
  public CatListPageSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  private void init() {
    scroller = new Scroller(getContext());
    ViewConfiguration configuration = ViewConfiguration.get(getContext());
    touchSlop = configuration.getScaledTouchSlop();
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    setGravity(Gravity.CENTER);
  }
  
  /**
   * Clamps the page to the existing page children and tells the PageSelector. It then scrolls
   * there at 2 ms per pixel, e.g. a 480 px move takes 960 ms. An animated request is ignored while
   * a scroll is still running; a non-animated one restarts from the current position.
   */
  private void scrollToPage(int whichPage, boolean animated) {
    
    if (!animated || scroller.isFinished()) {      
      targetPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
      if (pageChangeListener != null)
        pageChangeListener.setPage(targetPage);
      int newX = targetPage * getWidth();
      int delta = newX - getScrollX();
      int duration = Math.abs(delta) << 1;
      scroller.startScroll(getScrollX(), 0, delta, 0, duration);
      invalidate();
    }
  }
  
  public final void goToPage(int whichPage) {
    scrollToPage(whichPage, false);    
  }
  

  public final void setPageChangeListener(PageSelector p) {
    pageChangeListener = p;
  }
  
  /**
   * Every tile passes through here. When the tile count is a multiple of itemsPerPage, a new
   * centred page container is started. For example, with 4 per page and 10 tiles, pages are
   * started at tiles 0, 4 and 8, giving three children.
   */
  @Override
  public void addView(View v, ViewGroup.LayoutParams lp) {
    Context con = getContext();
    int pos = pageViews.size();
    if (pos % itemsPerPage == 0) {
     
      RelativeLayout newRL = new RelativeLayout(con);
      newRL.setGravity(Gravity.CENTER_HORIZONTAL);
      
      currentRow = new LinearLayout(con);
      currentRow.setOrientation(LinearLayout.HORIZONTAL);    
      int numItems = Math.min(adapter.getCount(), itemsPerPage);
      // The row width fits one full page, e.g. density 2 with 5 categories and 3 per page gives
      // 300 * 3 = 900 px.
      int tot = (int)(150f * density) * numItems;
      RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(tot, LayoutParams.WRAP_CONTENT);      
      rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      newRL.addView(currentRow, rlp);
      
      rlp = new RelativeLayout.LayoutParams(tot, LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      super.addView(newRL, rlp);
    }
    currentRow.addView(v, lp);
    // Rows are centred only when everything fits on one page or the row is full, so a partial last
    // page stays left aligned.
    if (pageCount == 1 || currentRow.getChildCount() == itemsPerPage)
      currentRow.setGravity(Gravity.CENTER);
    
    // Each listener gets the tile's index, which is later used as selectedIndex.
    v.setOnTouchListener(new CategoryTouchListener(this, pos));
    v.setOnKeyListener(new CategoryKeyListener(this, pos));
    v.setOnFocusChangeListener(new FocusHighlightListener(this));
    v.setFocusable(true);
    
    // Tiles must be LinearLayouts, or this cast throws.
    pageViews.add((LinearLayout)v);
  }
  
  /**
   * While the Scroller runs, this applies its offset and requests another frame. Once it is done,
   * a pending targetPage becomes currentPage, clamped to the existing pages.
   */
  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
    } else if (targetPage != -1) {
      
      currentPage = Math.max(0, Math.min(targetPage, getChildCount() - 1));
      targetPage = -1;
    }
  }
  
  /**
   * Sizes the pages from screen width minus half an inch, then rebuilds every tile from a fresh
   * adapter. For example, 1280 px at 320 dpi gives 1280 - 160 = 1120, and 1120 / 300 = 3 tiles per
   * page; the count never drops below 1.
   */
  private void populate() {
    DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);
    int ci = (int)(metrics.densityDpi * 0.25f * 2f);
    int w = metrics.widthPixels - ci;
    int iw = (int)(150f * density);
    int num = w / iw;
    itemsPerPage = num > 0 ? num : 1;
    
    pageViews = new Vector<LinearLayout>();
    removeAllViews();
    adapter = new LargeCategoryAdapter(activity);
    int numCats = adapter.getCount();
    // Equals 1 only when there are fewer categories than itemsPerPage, e.g. 2 / 3 + 1 = 1.
    pageCount = (numCats / itemsPerPage) + 1;
    int i;
    // Both branches add the same tiles; the single-page branch also stretches the only row to the
    // parent's width.
    if (numCats <= itemsPerPage) {
      for (i = 0; i < numCats; i++) {
        LinearLayout rl = (LinearLayout)adapter.getView(i, null, null);
        addView(rl, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight));
      }
      RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
      if (currentRow != null)
        currentRow.setLayoutParams(rlp);
    } else {
      for (i = 0; i < numCats; i++) {
        LinearLayout rl = (LinearLayout)adapter.getView(i, null, null);
        addView(rl, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight));
      }
    } 
  }
  
  public final void refresh() {
    populate();    
  }

  public final int getItemCount() {
    return pageViews.size();
  }

  /**
   * Ignores the given bounds and lays each visible page out at the next x offset with its measured
   * size, so page n starts at n times the page width.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int childLeft = 0;
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        final int childWidth = child.getMeasuredWidth();
        child.layout(childLeft, 0,
                    childLeft + childWidth, child.getMeasuredHeight());
        childLeft += childWidth;
      }
    }
  }
  
  /**
   * Measuring each page with this view's own exact specs makes every page exactly as wide as the
   * switcher, matching the page * getWidth() offsets used for scrolling.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
      throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
      throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");

    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    }

    if (needsInitialScroll) {
      scrollTo(currentPage * width, 0);
      needsInitialScroll = false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (velocityTracker == null)
      velocityTracker = VelocityTracker.obtain();
    velocityTracker.addMovement(event);
    final int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // After the abort the scroller reports finished, so the touch starts in the resting state
        // and a tap can be told apart from a drag.
        if (!scroller.isFinished())
        scroller.abortAnimation();
        downX = x;
        downY = y;
        touchState = scroller.isFinished() ? TOUCH_STATE_RESTING :
        TOUCH_STATE_SCROLLING;
        
        // Dims the pressed tile's image to half opacity (128 of 255) as press feedback.
        if (selectedIndex != -1) {  
          ImageView iv = (ImageView) pageViews.get(selectedIndex).findViewById(R.id.list_item_image);
          iv.setAlpha(128);
        }
        break;
      
      case MotionEvent.ACTION_MOVE:
        boolean xMoved = (int)Math.abs(x - downX) > touchSlop;
        boolean yMoved = (int)Math.abs(y - downY) > touchSlop;
        if (xMoved || yMoved) {
          // Once movement passes the slop, the gesture counts as a drag and the tile's highlight
          // is restored, so ACTION_UP will not treat it as a tap.
          touchState = TOUCH_STATE_SCROLLING;
          
          if (selectedIndex != -1) {  
            ImageView iv = (ImageView) pageViews.get(selectedIndex).findViewById(R.id.list_item_image);
            iv.setAlpha(255);
          }
        }
        
        if (touchState == TOUCH_STATE_SCROLLING) {
          // A positive delta means the finger moved left, so the content scrolls right. Left
          // scrolls stop at 0, and right scrolls stop where the last page's right edge meets this
          // view's right edge.
          int deltaX = (int)(downX - x);
          downX = x;
          downY = y;
          int scrollX = getScrollX();
          if (deltaX < 0) {
            if (scrollX > 0)
              scrollBy(Math.max(-scrollX, deltaX), 0);
          } else if (deltaX > 0 && getChildCount() > 0) {
            final int availableToScroll = getChildAt(getChildCount() - 1)
                    .getRight() - scrollX - getWidth();
            if (availableToScroll > 0)
              scrollBy(Math.min(availableToScroll, deltaX), 0);
          }
        }
        break;
        
      case MotionEvent.ACTION_UP:
       
        if (touchState == TOUCH_STATE_SCROLLING) {
          final VelocityTracker velocityTracker = this.velocityTracker;
          // Velocity is in pixels per second, capped at the system fling maximum. Above 1000 to
          // the right goes back one page, and below -1000 goes forward one.
          velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
          int velocityX = (int) velocityTracker.getXVelocity();
          if (velocityX > 1000 && currentPage > 0) {
            
            scrollToPage(currentPage - 1, true);
          } else if (velocityX < -1000 && currentPage < getChildCount() - 1) {
            
            scrollToPage(currentPage + 1, true);
          } else {
            final int screenWidth = getWidth();
            // Snaps to the page whose centre is nearest, e.g. width 800 and scrollX 450 gives (450
            // + 400) / 800 = page 1.
            int whichPage = (getScrollX() + (screenWidth / 2)) / screenWidth;
            scrollToPage(whichPage, true);
          }
          if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
          }
        } else {
           if (selectedIndex != -1) {
            
             // A tap sends the adapter item as the message object. It then jumps without animation
             // to the page holding the tile, e.g. tile 7 with 3 per page lands on page 2.
             Object item = adapter.getItem(selectedIndex);
             Message m = new Message();
             m.obj = item;
             handler.sendMessage(m); 
           
             int toPage = selectedIndex / itemsPerPage;
             if (!scroller.isFinished())
               scroller.abortAnimation();
             currentPage = Math.max(0, Math.min(toPage, getChildCount() - 1));
             scrollTo(currentPage * getWidth(), 0);
             invalidate();
          }
        }  

        if (selectedIndex != -1) {  
          ImageView iv = (ImageView) pageViews.get(selectedIndex).findViewById(R.id.list_item_image);
          iv.setAlpha(255);
        }

        // Falls through into ACTION_CANCEL, so the touch state is also reset to resting.
        selectedIndex = -1;
  
      case MotionEvent.ACTION_CANCEL:
        touchState = TOUCH_STATE_RESTING;
        break;
    }
    // Always consumes the event so the whole gesture keeps arriving here.
    return true;
  }
}
