/*
 * Holds a panel pinned to the bottom: a handle image on top and one content view below. isOpen
 * decides whether the content shows; dispatchDraw applies it through the panel's bottom margin
 * unless layoutLocked is set. slidePanel animates the panel by its height and hands the end of the
 * animation to ThumbAnimationListener. The background, handle and content each get their own touch
 * listener.
 */
package com.quanetix.android.ubca.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;

public class ThumbLayout extends RelativeLayout {
  boolean isOpen = true;
  private ImageView handleImage;
  LinearLayout panel;
  private RelativeLayout.LayoutParams panelParams;  
  boolean layoutLocked = false;
  private float heightRatio = -1;
  int duration = 300;
  
  /**
   * With no ratio set, the height is half an inch in landscape and one inch in portrait, e.g. 320
   * px at 320 dpi portrait; otherwise it is heightRatio inches.
   */
  final int getPanelHeight() {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int dpi = metrics.densityDpi;
    if (heightRatio == -1) 
      return (int)(dpi * (metrics.widthPixels > metrics.heightPixels ? .5f : 1f));
    else return (int)(heightRatio * dpi);
  }
  
  public ThumbLayout(Context context, AttributeSet attrs) {
    super (context, attrs);
    
    int dpi = context.getResources().getDisplayMetrics().densityDpi;
    
    RelativeLayout rr = new RelativeLayout(context);
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
      LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    addView(rr, rlp);
    // A full-size background layer under the panel that receives touches outside it.
    rr.setOnTouchListener(new ThumbTouchListener(this));
        
    panel = new LinearLayout(context);
    panel.setOrientation(LinearLayout.VERTICAL);
    
    handleImage = new ImageView(context);
    handleImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // The handle is half an inch wide and a quarter inch high.
    LinearLayout.LayoutParams tparams = 
    		new LinearLayout.LayoutParams((int)(dpi * 0.5f), (int)(dpi * 0.25f));
    tparams.gravity = Gravity.CENTER_HORIZONTAL;
    panel.addView(handleImage, tparams);
    
    // Kept so dispatchDraw can change the bottom margin on the panel's own params.
    rlp = panelParams = new RelativeLayout.LayoutParams(
      LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);    
    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    addView(panel, rlp);
    
    
    handleImage.setOnTouchListener(new ThumbDownListener(this));
    
  }

  // Slides the panel by its height, down when open and up when closed.
  static void slidePanel(ThumbLayout layout) {
    TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f,
      layout.isOpen ? (float) layout.getPanelHeight() : -layout.getPanelHeight());
    anim.setDuration(layout.duration);
    anim.setAnimationListener(new ThumbAnimationListener(layout));
    layout.panel.startAnimation(anim);
  }
	
	/**
	 * The handle always gets the same drawable, whatever id is passed.
	 */
	public final void showHandle(int id) {
    handleImage.setImageResource(R.drawable.img_toolbar_pull);
  }
	
  @Override
  protected void dispatchDraw(Canvas canvas) {
    
    // The margin is reapplied on every draw, so a change to isOpen takes effect on the next frame;
    // layoutLocked leaves the current margin as it is.
    if (!layoutLocked) {
    // When closed, the margin equals minus the content height, which pushes exactly the content
    // below the bottom edge and leaves the handle visible.
    panelParams.bottomMargin = isOpen ? 0 : -getPanelHeight();
    panel.setLayoutParams(panelParams);
    }
    super.dispatchDraw(canvas);
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }
  
  /**
   * Keeps child 0, the handle, and replaces any earlier content. The new content's height is the
   * panel height at call time, the same amount the closed margin hides.
   */
  public final void setContentView(View v) {
    while (panel.getChildCount() > 1)
      panel.removeViewAt(panel.getChildCount() - 1);
    v.setOnTouchListener(new ConsumeTouchListener(this));
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
      LayoutParams.FILL_PARENT, getPanelHeight());
    panel.addView(v, llp);
  }  
}
