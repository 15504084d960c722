/*
 * Wraps a ListView child and draws a draggable tab along the right edge that tracks and controls
 * the list position, with an overlay showing the current section label from the adapter's
 * SectionIndexer. Adding the list as a child registers this view as its scroll listener; onScroll
 * moves the tab and shows it. A ScrollbarFader posted on mHandler later fades it out, and draw
 * reads the fader's alpha each frame. A touch-down on the tab starts dragging and cancels the
 * list's own gesture; each move maps the tab position to a section and then to an adapter
 * position, at most once per scroll callback.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.quanetix.android.ubca.R;

/**
 * A custom subclass of FrameLayout
 * that allows for fast scrolling of sectioned lists via a tab on the view's right side.
 */
public class FastScrollView extends FrameLayout
	implements ViewGroup.OnHierarchyChangeListener, AbsListView.OnScrollListener{

	private ListView mList;
	private Handler mHandler = new Handler();
	/**
	 * Set by every onScroll and cleared by a drag lookup, so the list is repositioned at most once
	 * between scroll callbacks.
	 */
	private boolean mSectionsStale;
	private BaseAdapter mSectionAdapter;
	private Object[] mSections;
	/**
	 * Added to computed positions because section positions count only the wrapped adapter's rows.
	 */
	private int mHeaderCount;
	/**
	 * While true, onScroll leaves mThumbTop to the finger and does not schedule the fade.
	 */
	private boolean mDragging;
	/**
	 * Side of the square overlay in pixels; the overlay text is drawn at half this size, 52.
	 */
	private int mOverlayTextSize = 104;
	private int mLastFirstVisible;
	private boolean mShowOverlay;
	private Drawable mTabDrawable;
	private Drawable mOverlayDrawable;
	private RectF mOverlayRect;
	private ScrollbarFader mFadeTask;
	private String mOverlayText;
	private Paint mTextPaint;
	boolean mVisible;
	/**
	 * Set while the fader shrinks the tab bounds, so the next onScroll restores full-width bounds.
	 */
	private boolean mTabNeedsLayout;
	/**
	 * Top edge of the tab in view coordinates; draw translates the canvas by it.
	 */
	int mThumbTop;
	/** Width of the tab, in pixels */
	int mTabWidth;
	/** Height of the tab, in pixels */
	int mTabHeight;

	public FastScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FastScrollView(Context context, AttributeSet attrs) {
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
		mFadeTask = new ScrollbarFader(this);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(mOverlayTextSize / 2);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * Unwraps a HeaderViewListAdapter so mHeaderCount and the sections come from the adapter
	 * underneath. If that adapter is not a SectionIndexer, the section fields keep their previous
	 * values, null at first, and dragging falls back to proportional scrolling. The cast requires
	 * a SectionIndexer adapter to also be a BaseAdapter.
	 */
	private void updateSections() {
		ListAdapter adapter = mList.getAdapter();
		// If the list has headers, we need to know so later when we scroll, we can match the
		// positions.  The sections don't account for headers, so if we don't add the count,
		// we won't scroll quite to the right place.
		if (adapter instanceof HeaderViewListAdapter) {
			mHeaderCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			mSectionAdapter = (BaseAdapter)adapter;
			mSections = ((SectionIndexer)mSectionAdapter).getSections();
		}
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
			// The drawable stays at its last alpha until the fader passes below 127, then fades
			// twice as fast: fader alpha 100 gives drawable alpha 200.
			if (alpha < 127) {
				mTabDrawable.setAlpha(alpha << 1);
			}
			// the tab slides out to the right while it fades
			int left = width - mTabWidth * alpha / 0xff;
			// With width 480 and fader alpha 51, left = 480 - 50 * 51 / 255 = 470, so 10 pixels of
			// the tab remain.
			mTabDrawable.setBounds(left, 0, width, mTabHeight);
			mTabNeedsLayout = true;
		}
		canvas.translate(0, y);
		mTabDrawable.draw(canvas);
		canvas.translate(0, -y);
		if (mDragging && mShowOverlay) {
			mOverlayDrawable.draw(canvas);
			Paint textPaint = mTextPaint;
			float descent = textPaint.descent();
			// Centred horizontally on the overlay; the baseline sits a quarter of mOverlayTextSize
			// (26) below the overlay's centre, raised by the descent.
			canvas.drawText(mOverlayText,
					(int)(mOverlayRect.left + mOverlayRect.right) / 2,
					((int)(mOverlayRect.top + mOverlayRect.bottom) / 2)
							+ (mOverlayTextSize / 4) - descent,
					textPaint);
		} else if (alpha == 0) {
			// A fader alpha of 0 ends the fade: the tab is hidden and the whole view redrawn once
			// without it.
			mFadeTask.fading = false;
			mVisible = false;
			invalidate();
		} else {
			// Invalidating the tab's strip schedules another draw, so draw keeps running while the
			// tab is visible, which is what animates the fade.
			invalidate(width - mTabWidth /*left*/, y /*top*/,
					width /*right*/, mTabHeight + y /*bottom*/);
		}
	} // end draw

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Only a ListView child is tracked; a later ListView replaces the earlier one.
		if (child instanceof ListView) {
			mList = (ListView)child;
			mList.setOnScrollListener(this);
			updateSections();
		}
	} // end onChildViewAdded

	@Override
	public void onChildViewRemoved(View parent, View child) {
		if (child == mList) {
			mList = null;
			mSectionAdapter = null;
			mSections = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes over the gesture only when the tab is visible and the down lands on it: x within
		// mTabWidth of the right edge and y between mThumbTop and mThumbTop + mTabHeight.
		if (mVisible && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() > getWidth() - mTabWidth
				 && ev.getY() >= mThumbTop
				 && ev.getY() <= mThumbTop + mTabHeight) {
			mDragging = true;
			return true;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		if (totalCount - visibleCount > 0 && !mDragging) {
			// With height 800, tab 50, firstVisible 10, totalCount 110 and visibleCount 10,
			// mThumbTop = 750 * 10 / 100 = 75; when every row fits, the guard skips this and
			// avoids dividing by zero.
			mThumbTop = (getHeight() - mTabHeight) * firstVisible /
					(totalCount - visibleCount);
			if (mTabNeedsLayout) {
				int w = getWidth();
				mTabDrawable.setBounds(w - mTabWidth, 0, w, mTabHeight);
				mTabNeedsLayout = false;
				
			}
		}
		mSectionsStale = true;
		if (firstVisible != mLastFirstVisible) {	// no point going on if scrolling in the same place
			mLastFirstVisible = firstVisible;
			// Brings the tab back to full opacity if it was hidden or mid-fade.
			if (!mVisible || mFadeTask.fading) {
				mVisible = true;
				mTabDrawable.setAlpha(0xff);
			}
			// Removing then reposting restarts the countdown, so the fade begins 1500 ms after the
			// last scroll that changed the first visible row.
			mHandler.removeCallbacks(mFadeTask);
			mFadeTask.fading = false;
			if (!mDragging) {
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
		// Centres the overlay horizontally a tenth of the way down: for 480 by 800, left 188,
		// right 292, top 80, bottom 184.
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
				// We use the new behavior of an action that cancels any existing touch events
				// to let the list know we are intercepting the scroll.  This will prevent all
				// issues with clicking or flinging while scrolling at the same time, and makes
				// it appear we smoothly switched between the two gestures.
				if (mSectionAdapter == null && mList != null) {
					// Sections are looked up again here if none were found when the list was
					// added.
					updateSections();
				}
				MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				mList.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
	
				return true;
			}
		}else if(me.getAction() == MotionEvent.ACTION_UP){
			if (mDragging) {
				mDragging = false;
				Handler handler = mHandler;
				handler.removeCallbacks(mFadeTask);
				handler.postDelayed(mFadeTask, 1000); // begin fading
				return true;
			}			
		}else if(me.getAction() == MotionEvent.ACTION_MOVE){
			if (mDragging) {
				int listViewHeight = getHeight();
				// Keeps the tab's bottom 10 pixels below the finger, then clamps it inside the
				// view.
				mThumbTop = ((int)me.getY()-mTabHeight) + 10;
				if(mThumbTop < 0){
					mThumbTop = 0;
				}else if (mThumbTop + mTabHeight > listViewHeight){
					mThumbTop = listViewHeight - mTabHeight;
				}
				// Only look up a new position once the list has scrolled since the last lookup
				if (mSectionsStale) {
					float y = mThumbTop;
					// Runs from 0 with the tab at the top to 1 with it at the bottom.
					float progress = y / (listViewHeight - mTabHeight);
					int listAdapterCount = mList.getCount();
					mSectionsStale = false;
					int sectionIndex;
					Object[] sections = mSections;
					// With one section or none, the proportional branch below is used instead.
					if (sections != null && sections.length > 1) {
						int numSections = sections.length;
						// For 26 sections, progress 0.5 selects section 13; progress 1.0 gives 26,
						// clamped to 25.
						int section = (int)(numSections * progress);
						if (section >= numSections) {
							section = numSections - 1;
						}
						SectionIndexer listAdapter = (SectionIndexer)mSectionAdapter;
						int index = listAdapter.getPositionForSection(section);
						int nextSection = section + 1;
						// For the last section the next start is the end of the list.
						int nextIndex = (section < (numSections - 1)) ?
								listAdapter.getPositionForSection(nextSection) : listAdapterCount;
						int prevIndex;
						if (nextIndex == index) {
							// Degenerate case where one section is empty: walk back to a section
							// that starts somewhere else
							prevIndex = index;
							int current = section;
							// Walks back to the nearest earlier section that starts at a different
							// position; if it reaches section 0 without finding one, the chosen
							// section is kept.
							while (true) {
								if (current <= 0) {
									sectionIndex = section;
									break;
								}
								current--;
								int tmpIndex = listAdapter.getPositionForSection(current);
								prevIndex = tmpIndex;
								if (tmpIndex != index) {
									section = current;
									sectionIndex = current;
									break;
								}
							}
						} else {
							prevIndex = index;
							sectionIndex = section;
						}
						int nextNextSection = nextSection + 1;
						// Stretches lastSection over following sections that also start at
						// nextIndex, so the interpolation spans those empty sections too.
						int lastSection = nextSection;
						while (nextNextSection < numSections && listAdapter.getPositionForSection(nextNextSection) == nextIndex) {
							nextNextSection++;
							lastSection++;
						}
						// Interpolate the position between the start of this section and the next
						float minPos = section / (float)numSections;
						float maxPos = lastSection / (float)numSections;
						// For 4 sections and progress 0.3: section 1, prevIndex 20, nextIndex 40,
						// lastSection 2, minPos 0.25, maxPos 0.5, so newPos = 20 * 0.05 / 0.25 +
						// 20 = 24.
						int newPos = (int)((nextIndex - prevIndex) * (progress - minPos) / (maxPos - minPos)) + prevIndex;
						if (newPos > listAdapterCount - 1) newPos = listAdapterCount - 1;
						// Adding the header count turns the adapter position back into a ListView
						// row.
						mList.setSelectionFromTop(newPos + mHeaderCount, 0);
					} else {
						// For 200 rows and progress 0.25 this selects row 50.
						int newPos = (int)(listAdapterCount * progress);
						mList.setSelectionFromTop(newPos + mHeaderCount, 0);
						sectionIndex = -1;
					}
					if(sectionIndex >= 0 && sections != null){
						String text = sections[sectionIndex].toString();
						mOverlayText = text;
						// A label that is a single space leaves the overlay hidden.
						boolean showTheText = (text.length() != 1 || text.charAt(0) != ' ') &&
							sectionIndex < sections.length;
						mShowOverlay = showTheText;
					}else{
						mShowOverlay = false;
					}
				}
				return true;
			}		
		}
		return super.onTouchEvent(me);
	} // end onTouchEvent

	// called by the fader when the tab has faded out
	static void onFadeComplete(FastScrollView v) {
		// Clears visibility and requests a redraw, so draw returns before painting the tab.
		v.mVisible = false;
		v.invalidate();
	}

} // end FastScrollView
