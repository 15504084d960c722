/*
 * Draws the same right-edge fast-scroll tab as the list variant, over a WebView child. It
 * implements OnScrollListener but registers itself with no list here, so onScroll runs only when
 * called from elsewhere; that call positions and shows the tab and schedules a WebScrollbarFader
 * on mHandler. draw reads the fader's alpha to shrink and fade the tab. A touch-down on the tab
 * starts a drag whose moves reposition the tab inside the view while the overlay stays hidden.
 */
package com.quanetix.android.ubca.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.quanetix.android.ubca.R;

/**
 * A custom subclass of FrameLayout
 * that shows a fast scroll tab on the view's right side over a child WebView.
 */
public class FastScrollWebView extends FrameLayout
	implements ViewGroup.OnHierarchyChangeListener, AbsListView.OnScrollListener{

	private Handler mHandler = new Handler();
	/**
	 * Set by each onScroll and cleared by the next drag move.
	 */
	private boolean mSectionsStale;
	private BaseAdapter mSectionAdapter;
	private Object[] mSections;
	private boolean mDragging;
	private int mOverlayTextSize = 104;
	/**
	 * Compared with each onScroll's first visible row so repeated calls at the same position leave
	 * the fade timer alone.
	 */
	private int mLastFirstVisible;
	private boolean mShowOverlay;
	private Drawable mTabDrawable;
	private Drawable mOverlayDrawable;
	private RectF mOverlayRect;
	private WebScrollbarFader mFadeTask;
	private String mOverlayText;
	private Paint textPaint;
	boolean mVisible;
	/**
	 * Set while the fader shrinks the tab, so onScroll restores full-width bounds afterwards.
	 */
	private boolean mTabNeedsLayout;
	int mThumbTop;
	/** Width of the tab, in pixels */
	int mTabWidth;
	/** Height of the tab, in pixels */
	int mTabHeight;
	/**
	 * Assigned when a WebView child is added and cleared when it is removed.
	 */
	private WebView webView;

	public FastScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public FastScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		Resources res = context.getResources();
		mTabDrawable = res.getDrawable(R.drawable.list_scroll_tab);
		mTabWidth = 50;
		mTabHeight = 50;
		mTabNeedsLayout = true;
		mOverlayDrawable = res.getDrawable(android.R.drawable.alert_dark_frame);
		mSectionsStale = true;
		setWillNotDraw(false);	// won't be able to draw the tab without this!
		setOnHierarchyChangeListener(this);
		mOverlayRect = new RectF();
		mFadeTask = new WebScrollbarFader(this);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(mOverlayTextSize / 2);
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!mVisible) {
			return;
		}
		int y = mThumbTop;
		int width = getWidth();
		int alpha = -1;	// -1 while the tab is not fading
		if (mFadeTask.fading) {
			alpha = mFadeTask.getAlpha();
			if (alpha < 127) {
				// Below fader alpha 127 the drawable fades twice as fast: fader 60 gives drawable
				// alpha 120.
				mTabDrawable.setAlpha(alpha << 1);
			}
			// the tab slides out to the right while it fades
			int left = width - mTabWidth * alpha / 0xff;
			// With width 480 and fader alpha 102, left = 480 - 50 * 102 / 255 = 460.
			mTabDrawable.setBounds(left, 0, width, mTabHeight);
			mTabNeedsLayout = true;
		}
		canvas.translate(0, y);
		mTabDrawable.draw(canvas);
		canvas.translate(0, -y);
		if (mDragging && mShowOverlay) {
			mOverlayDrawable.draw(canvas);
			Paint textPaint = this.textPaint;
			float descent = textPaint.descent();
			canvas.drawText(mOverlayText,
					(int)(mOverlayRect.left + mOverlayRect.right) / 2,
					((int)(mOverlayRect.top + mOverlayRect.bottom) / 2)
							+ (mOverlayTextSize / 4) - descent,
					textPaint);
		}else if (alpha == 0) {
			// A fader alpha of 0 hides the tab and redraws the whole view once without it.
			mFadeTask.fading = false;
			mVisible = false;
			invalidate();
		}else{
			// Invalidating the tab's strip keeps draw running while the tab is visible, which
			// animates the fade.
			invalidate(width - mTabWidth /*left*/, y /*top*/,
					width /*right*/, mTabHeight + y /*bottom*/);
		}
	} // end draw
	@Override
	public void onChildViewAdded(View parent, View child) {
		if(child instanceof WebView){
			webView = (WebView)child;
		}
	} // end onChildViewAdded
	@Override
	public void onChildViewRemoved(View parent, View child) {
		if (child == webView) {
			webView = null;
			mSectionAdapter = null;
			mSections = null;
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims the gesture only when the tab is visible and the down lands inside the tab's
		// right-edge square.
		if(mVisible && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() > getWidth() - mTabWidth
				&& ev.getY() >= mThumbTop	// hit Y is below top of tab 
				&& ev.getY() <= mThumbTop + mTabHeight	// hit Y is above bottom of tab 
				){
			mDragging = true;
			return true;
		}
		return false;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		if (totalCount - visibleCount > 0 && !mDragging) {
			// With height 600, tab 50, firstVisible 5, totalCount 60 and visibleCount 10,
			// mThumbTop = 550 * 5 / 50 = 55.
			mThumbTop = (getHeight() - mTabHeight) * firstVisible /
					(totalCount - visibleCount);
			if (mTabNeedsLayout) {
				int w = getWidth();
				mTabDrawable.setBounds(w - mTabWidth, 0, w, mTabHeight);
				mTabNeedsLayout = false;
			}
		}
		mSectionsStale = true;
		if(firstVisible != mLastFirstVisible){	// no point going on if scrolling in the same place
			mLastFirstVisible = firstVisible;
			if(!mVisible || mFadeTask.fading){
				mVisible = true;
				mTabDrawable.setAlpha(0xff);
			}
			// Reposting restarts the countdown, so fading begins 1500 ms after the last scroll
			// that moved the first row.
			mHandler.removeCallbacks(mFadeTask);
			mFadeTask.fading = false;
			if(!mDragging){
				mHandler.postDelayed(mFadeTask, 1500);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Don't need this
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mTabDrawable != null) {
			mTabDrawable.setBounds(w - mTabWidth, 0, w, mTabHeight);
		}
		RectF overlay = mOverlayRect;
		// Centres the overlay horizontally a tenth of the way down the view.
		overlay.left = (w - mOverlayTextSize)/2;
		overlay.right = overlay.left + mOverlayTextSize;
		overlay.top = h / 10;
		overlay.bottom = overlay.top + mOverlayTextSize;
		mOverlayDrawable.setBounds((int)overlay.left,  (int)overlay.top,
				(int)overlay.right, (int)overlay.bottom);
	}
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if(me.getAction() == MotionEvent.ACTION_DOWN){
			// check whether it was over the tab or not
			if (me.getX() > getWidth() - mTabWidth
					 && me.getY() >= mThumbTop
					 && me.getY() <= mThumbTop + mTabHeight) {
				mDragging = true;
				MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				cancelEvent.recycle();
	
				return true;
			}
		}else if(me.getAction() == MotionEvent.ACTION_UP){
			if (mDragging) {
				mDragging = false;
				Handler handler = mHandler;
				handler.removeCallbacks(mFadeTask);
				// Fading begins one second after the finger lifts.
				handler.postDelayed(mFadeTask, 1000); // begin fading
				return true;
			}			
		}else if(me.getAction() == MotionEvent.ACTION_MOVE){
			if (mDragging) {
				int listViewHeight = getHeight();
				// Keeps the tab's bottom 10 pixels below the finger, clamped to the view's height.
				mThumbTop = ((int)me.getY()-mTabHeight) + 10;
				if(mThumbTop < 0){
					mThumbTop = 0;
				}else if (mThumbTop + mTabHeight > listViewHeight) {
					mThumbTop = listViewHeight - mTabHeight;
				}
				if (mSectionsStale) {
					float y = mThumbTop;
					float progress = y / (listViewHeight - mTabHeight);
					mSectionsStale = false;
					// The overlay stays hidden during these drags, so draw paints only the tab.
					mShowOverlay = false;
				}
				return true;
			}			
		}
		return super.onTouchEvent(me);
	} // end onTouchEvent
	// called by the fader when the tab has faded out
	static void onFadeComplete(FastScrollWebView v) {
		// Clears visibility and requests a redraw, so draw stops painting the tab.
		v.mVisible = false;
		v.invalidate();
	}

}
