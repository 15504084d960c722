package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.FavoritesActivity;
import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.DrugInteractionsCategory;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.category.JournalCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.MedlineSearchView;
import com.quanetix.android.ubca.medline.SearchData;

import java.util.HashMap;

/**
 * Pulls open to show more content
 */
public final class IndexPanel extends LinearLayout {

	private boolean flipped;
	private float parentRatio;
	
	int orientation;
	int gravity;
	int duration;
	
	AnimationState state;
	
	SlideGestureListener gestureListener;
	GestureDetector gestureDetector;
	
	private ClearHistoryLayout favoritesPanel = null;
	
	private Category category = null;
	
	UBActivity activity = null;
	
	int panelWidth;
	int panelHeight;
	
	RelativeLayout panel;
	RelativeLayout companionView;
	ViewGroup content;
	
	RelativeLayout overlay;
	
	boolean attachedToFrame;
	
	private RelativeLayout container;
	private RelativeLayout thumb = null;
	
	ImageView thumbArrow;
	
	float trackX;
	float trackY;
	Interpolator mInterpolator;
	
	private Handler recClickHandler;
	private Handler medlineClickHandler;
	private Handler favClickHandler;
	private Handler indexHandler;
	private Handler journalHandler;
	private Handler graspHandler;
	
	float flingOffset;
	boolean closing;
	
	int animationDuration = 500;
	
	boolean suppressed = false;
	
	// listeners
	private View.OnTouchListener thumbTouchListener = new DragTouchListener(this);
	
	private View.OnClickListener thumbClickListener = new ContentClickListener(this);
	
	/**
	 * Constructor
	 * @param c the default/first category
	 * @param a the host activity
	 * @param iH the index handler
	 * @param jH the journal handler
	 * @param rH the record handler
	 * @param mH the medline handler
	 * @param fH the favorites handler
	 * @param gH the grasp handler
	 * @param l the panel type
	 * @param companionView a companion view (anything appearing alongside the panel)
	 */
	public IndexPanel(Category c, UBActivity a, Handler iH, Handler jH, Handler rH, Handler mH, Handler fH, Handler gH, PanelListType l, RelativeLayout companionView) {		
		super(a);

		this.recClickHandler = rH;
		this.medlineClickHandler = mH;
		this.favClickHandler = fH;
		this.category = c;
		this.activity = a;
		this.indexHandler = iH;
		this.journalHandler = jH;
		this.graspHandler = gH;
		this.companionView = companionView;
		
		// do NOT move remaining stuff before vars set above
		duration = 1000;
		// Left gravity gives a horizontal layout with the panel first and the container to its
		// right.
		gravity = SlideEdge.left.ordinal();
		
		flipped = false;
		
		// The value must lie in [0, 1]. Anything outside that range is reset to 0 below, which
		// turns off ratio sizing.
		parentRatio = 75.0f;  // opened state; must be in [0, 1]
		
		if (parentRatio < 0 || parentRatio > 1.0f) {
			parentRatio = 0.0f;  // disable
		}
		
		if (gravity == SlideEdge.top.ordinal() || gravity == SlideEdge.bottom.ordinal()) {
			orientation = VERTICAL;
		} else {
			orientation = HORIZONTAL;
		}
		
		setOrientation(orientation);
		state = AnimationState.READY;
		
		// gesture detection
		gestureListener = new SlideGestureListener(this); 
		// Long press is disabled below, so a held finger stays a drag and does not become a
		// long-press event.
		gestureDetector = new GestureDetector(gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		
		setBaselineAligned(false);
		
		mInterpolator = new EasingInterpolator(this, EasingType.OUT);
		
		// create components
		panel = new RelativeLayout(activity);
		
		// set content
		setCategory(category, l);

		// layout and color
		DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);
		// The panel is two inches wide in pixels. For example, 320 dpi gives 640 px.
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(dm.densityDpi * 2, LinearLayout.LayoutParams.MATCH_PARENT);
	
		container = new RelativeLayout(activity);
		FrameLayout shadow = new FrameLayout(activity);
		
		shadow.setBackgroundColor(Color.argb(255, 121, 121, 121));
		
		// The shadow is a 2 px grey strip along the left edge of the container, where it meets the
		// panel.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
		
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		thumb = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.index_panel_thumb_rl, null);
		thumb.setOnTouchListener(thumbTouchListener);
		thumb.setOnClickListener(thumbClickListener);
		
		thumbArrow = new ImageView(activity);
		thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_out);
		
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		thumb.addView(thumbArrow, ivParams);
		
		RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		thumbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		overlay = new RelativeLayout(activity);
		overlay.setOnTouchListener(new CloseOnTouchListener(this));
		
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// The overlay is added first so that the shadow and the thumb are drawn above it and can
		// still receive touches.
		container.addView(overlay, overlayParams);
		container.addView(shadow, containerParams);
		container.addView(thumb, thumbParams);
		
		LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		// set views
		removeAllViews();

		// panel opening from left or top
		if (gravity == SlideEdge.top.ordinal() || gravity == SlideEdge.left.ordinal()) {
			// The order of the children decides which side the panel slides from. Left and top put
			// the panel first.
			addView(panel, panelParams);
			addView(container, llParams2);
		} else {  // panel opening from right or bottom
			addView(container, llParams2);
			addView(panel, panelParams);
		}
		
		panel.setClickable(true);
		// The panel starts closed. The overlay and the companion view start hidden to match.
		panel.setVisibility(View.GONE);
		
		overlay.setVisibility(View.GONE);
		
		if (companionView != null) {
			companionView.setVisibility(View.GONE);
		}
		
		// With ratio sizing on, the panel fills the main axis, and onMeasure limits the whole view
		// instead.
		if (parentRatio > 0) {
			ViewGroup.LayoutParams params = panel.getLayoutParams();
		
			if (orientation == VERTICAL) {
				params.height = LayoutParams.MATCH_PARENT;
			} else {
				params.width = LayoutParams.MATCH_PARENT;
			}
			
			panel.setLayoutParams(params);
		}
		
		updateForActivity(activity);
	}
	
	/**
	 * Clamp a value to the given range
	 */
	float clamp(float value, int min, int max) {
		// Bounds the value from both ends. For example, clamp(1.5, 0, 1) gives 1 and clamp(-2, 0,
		// 1) gives 0.
		return Math.min(Math.max(value, min), max);
	}
	
	boolean isFlipped() {
		return false;
	}
	
	void onPanelSettled() {}
	
	/**
	 * Show the overlay and the companion view
	 */
	void showOverlay() {
		overlay.setVisibility(View.VISIBLE);
		
		if (companionView != null) {
			companionView.setVisibility(View.VISIBLE);
		}
	}
	
	void setArrowIn() {
		thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_in);
	}
	
	/**
	 * Hide the overlay and the companion view
	 */
	void hideOverlay() {
		overlay.setVisibility(View.GONE);
		
		if (companionView != null) {
			companionView.setVisibility(View.GONE);
		}
	}
	
	void setArrowOut() {
		thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_out);
	}
	
	/**
	 * Set the companion view (same as passed as last param in constructor)
	 * @param rl
	 */
	public final void setCompanionView(RelativeLayout rl) {
		companionView = rl;
	}
	
	/**
	 * Set the state of the panel
	 * @param flag
	 * @param animation
	 * @return
	 */
	public final boolean setPanelOpen(boolean flag, boolean animation) {
		boolean ret = false;
		
		// While suppressed, meaning in landscape, the panel may only be opened, never closed.
		if (flag || !suppressed) {
			// Acts only when idle and when the requested state differs from the current
			// visibility, so repeated calls return false.
			if (state == AnimationState.READY && ((panel.getVisibility() == View.VISIBLE) ^ flag)) {
				closing = !flag;
				
				if (animation) {
					state = AnimationState.ABOUT_TO_ANIMATE;
					
					// When opening, the views become visible before the animation starts.
					// dispatchDraw shifts them out of sight until the first frame.
					if (!closing) {  // if opening -- active immediately
						panel.setVisibility(View.VISIBLE);
						overlay.setVisibility(View.VISIBLE);
						
						thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_in);
						
						if (companionView != null) {
							companionView.setVisibility(View.VISIBLE);
						}
					}
					
					// Posting the animation runs it after the current layout pass, once the panel
					// sizes are known.
					post(animateRunnable);
				} else {
					panel.setVisibility((flag) ? View.VISIBLE : View.GONE);
					overlay.setVisibility((flag) ? View.VISIBLE : View.GONE);
					
					if (companionView != null) {
						companionView.setVisibility((flag) ? View.VISIBLE : View.GONE);
					}
					
					if (flag) {
						thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_in);
					} else {
						thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_out);
					}
				}
				
				ret = true;
			}
		}
		
		return ret;
	}

	/**
	 * Create and insert or recycle a Category view
	 * @param category
	 * @return
	 */
	public final boolean setCategory(Category category, PanelListType panelListType) {
		boolean insertedNewView = false;

		if (category != null) {
			ViewGroup oldView = content;
			
			if (category instanceof JournalCategory) {
				insertedNewView = ((oldView == null) || !(oldView instanceof IndexNodeView));
				
				if (insertedNewView) {
					// create
					content = new IndexNodeView(activity, (JournalCategory)category, journalHandler, null, null);
					
					content.setBackgroundColor(0xFFFFFFFF);
				}
				
				// clear references current to other views
				favoritesPanel = null;
			} else if (category instanceof DrugInteractionsCategory) {
				insertedNewView = ((oldView == null) || !(oldView instanceof DrugInteractionsView));
				
				if (insertedNewView) {
					// create
					content = new DrugInteractionsView(activity, (DrugInteractionsCategory)category, indexHandler, null);
				}
			} else if (category instanceof GraspCategory) {
				insertedNewView = ((oldView == null) || !(oldView instanceof DeckListLayout));
				
				if (insertedNewView) {
					content = new DeckListLayout(activity, (GraspCategory)category, graspHandler, null);
				}
			} else if (category instanceof FavoritesCategory || category instanceof HistoryCategory) {
				// The check uses the current category rather than the old view, so switching
				// between favorites and history reuses the panel.
				insertedNewView = ((oldView == null) || !(this.category instanceof FavoritesCategory || this.category instanceof HistoryCategory));
				
				if (insertedNewView) {
					// create root view and the favorites panel
					content = new RelativeLayout(activity);
						
					content.setBackgroundColor(0xFFFFFFFF);
					
					HashMap<PanelAction, Handler> panelActionMap = new HashMap<PanelAction, Handler>();

					panelActionMap.put(PanelAction.rec_click, recClickHandler);
					panelActionMap.put(PanelAction.medline_click, medlineClickHandler);
					
					// The exit handler is built around a callback that reports back to this panel.
					@SuppressWarnings("deprecation")
					Handler clickHandler = new Handler(new FinishHandlerCallback(IndexPanel.this));
					
					panelActionMap.put(PanelAction.exit, clickHandler);
					
					// create and apply
					favoritesPanel = new ClearHistoryLayout(activity, (RelativeLayout)content, panelActionMap);
					
					// construct map
					panelActionMap.put(PanelAction.fav_popup_dialog, FavoritesActivity.createHandler(activity, favoritesPanel));
					panelActionMap.put(PanelAction.clear_favs, FavoritesActivity.createHandlerWithTarget(activity, favoritesPanel, favClickHandler));
					panelActionMap.put(PanelAction.clear_history, FavoritesActivity.createClearHandler(activity, favoritesPanel, null));
				}
				
				// load, also when reused, so the requested list is shown
				favoritesPanel.refresh(activity, panelListType);
			} else if (category instanceof MedlineCategory) {
				insertedNewView = ((oldView == null) || !(oldView instanceof MedlineSearchView));
				
				if (insertedNewView) {
					// create
					content = new MedlineSearchView(activity, (MedlineCategory)category, medlineClickHandler, graspHandler, null);
				}
			} else {
				insertedNewView = ((oldView == null) || !(oldView instanceof IndexView));
				
				Log.i("ub", "isIndexView: " + (oldView instanceof IndexView) + ", insertNewIndexView: " + insertedNewView);
				
				if (insertedNewView) {
					// create
					content = new IndexView(activity, (ContentCategory)category, indexHandler, recClickHandler, medlineClickHandler, null, favClickHandler, null);
				}
		
				// clear references current to other views
				favoritesPanel = null;
			}
			
			// Replacing the content drops the old view entirely. The category field changes in
			// both cases.
			if (insertedNewView) {
				panel.removeAllViews();
				
				panel.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				
				this.category = category;
			} else {
				// update category if its name changed
				if (!this.category.getName().equals(category.getName()) && content != null && (content instanceof IndexView) && category instanceof ContentCategory) {
					((IndexView)content).setCategory((ContentCategory)category);
				}
				
				// set referred category
				this.category = category;
			}
		}
		
		return insertedNewView;
	}
	
	/**
	 * Get current category
	 * @return
	 */
	public final Category getCategory() {
		return category;
	}
	
	/**
	 * Close active panel, if any
	 */
	public final void closeActivePanel() {
		// The favorites panel takes priority. Otherwise only an IndexView is reset.
		if (favoritesPanel != null) {
			favoritesPanel.showContent(activity, null, true);
		} else if (content instanceof IndexView) {
			((IndexView)content).goBackToRoot();
		}
	}
	
	/**
	 * Refresh the favorites panel, if shown, after a favorite was added or removed
	 */
	public final void update() {
		if (favoritesPanel != null) {
			favoritesPanel.showContent(activity, null, true);
		}
	}
	
	/**
	 * Get search field from active panel, if any
	 * @return
	 */
	public final EditText getSearchField() {
		EditText et = null;
		
		// ensure panel exists and default search field is displayed
		if (content != null) {
			if (content instanceof IndexView) {
				et = ((IndexView)content).getJumpToEdit();
			} else if (content instanceof DrugInteractionsView) {
				et = ((DrugInteractionsView)content).getJumpToEditText();
			}
		}
		
		return et;
	}
	
	/**
	 * Sets the panel state to "ABOUT_TO_ANIMATE" and returns
	 * whether the state was changed.
	 */
	public final boolean prepareOpen() {
		boolean isOpening = false;
		
		if (state == AnimationState.READY) {
			state = AnimationState.ABOUT_TO_ANIMATE;

			// A panel that is already visible means this call will animate it closed.
			closing = (panel.getVisibility() == View.VISIBLE);

			if (!closing) {  
				// if opening, make visible immediately
				panel.setVisibility(View.VISIBLE);
				overlay.setVisibility(View.VISIBLE);
				
				if (companionView != null) {
					companionView.setVisibility(View.VISIBLE);
				}
				
				thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_in);
			}
			
			isOpening = true;
		}
		
		return isOpening;
	}
	
	/**
	 * Show the thumb
	 */
	public final void showThumb() {
		if (panel.getVisibility() == View.VISIBLE) {
			thumbArrow.setImageResource(R.drawable.img_index_thumb_arrow_in);
		}
		
		overlay.setVisibility(View.VISIBLE);
		
		if (companionView != null) {
			companionView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Draw the main panel.
	 */
	@Override
	protected final void dispatchDraw(final Canvas canvas) {
		// Before the first frame of an opening animation, the content is drawn shifted by one full
		// panel size. For example, left gravity with a 640 px panel translates by -640.
		if (state == AnimationState.ABOUT_TO_ANIMATE && !closing) {
			int delta = (orientation == VERTICAL) ? panelHeight : panelWidth;
			
			if (gravity == SlideEdge.left.ordinal() || gravity == SlideEdge.top.ordinal()) {
				delta = -delta;
			}
			
			if (orientation == VERTICAL) {
				canvas.translate(0, delta);
			} else {
				canvas.translate(delta, 0);
			}
		}
		
		// During a drag or a fling, the content follows the tracked offset.
		if (state == AnimationState.TRACKING || state == AnimationState.FLYING) {
			canvas.translate(trackX, trackY);
		}
		
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Set the data for medline search
	 * @param sd
	 */
	public final void setSearchData(SearchData sd) {
		if (content != null && (content instanceof MedlineSearchView)) {
			((MedlineSearchView)content).applySearch(sd);
		}
	}
	
	/**
	 * Back press was received
	 * @return
	 */
	public final boolean navigateBack() {
		if (content != null) {
			if (content instanceof IndexView) {
				// indexpanel view
				IndexView view = ((IndexView)content);
				
				if (view.canGoBack()) {
					view.goBack();
					return true;
				}
			} else if (content instanceof DrugInteractionsView) {
				// drug interactions view
				DrugInteractionsView view = ((DrugInteractionsView)content);
				
				if (view.canGoBack()) {
					view.goBack();
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Possibly update the current medline activity for searches
	 * @param activity
	 */
	public final void setMedlineActivity(UBActivity activity) {
		if (content != null && content instanceof MedlineSearchView) {
			((MedlineSearchView)content).refreshRecentButton(activity);
		}
	}
	
	/**
	 * Ensure no medline back presses remain
	 * @return
	 */
	public final boolean isMedlineBusy() {
		boolean busy = false;

		if (content != null && content instanceof MedlineSearchView) {
			MedlineSearchView msv = (MedlineSearchView)content;

			// onBackPressed reports whether the medline view handled the back press, and it may
			// change that view's state.
			busy = msv.onBackPressed();
		}

		return busy;
	}

	/**
	 * Set the medline search query
	 */
	public final void setMedlineQuery(String query) {
		if (content != null) {
			if (content instanceof MedlineSearchView) {
				((MedlineSearchView)content).setQuery(query);
			}
		}
	}
	
	/**
	 * Reset the medline view
	 */
	public final void resetMedlineView() {
		if (content != null) {
			if (content instanceof MedlineSearchView) {
				((MedlineSearchView)content).openAbout();
			}
		}
	}

	/**
	 * Set grasp card selection values
	 * @param pos
	 */
	public final void setGraspSelection(int pos) {
		if (content != null) {
			if (content instanceof DeckListLayout) {
				((DeckListLayout)content).loadDeck(pos);
			}
		}
	}
	
	/**
	 * The panel is open
	 * @return
	 */
	public final boolean isOpen() {
		return (panel.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Detect whether attached to a FrameLayout
	 */
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();  
		
		ViewParent parent = getParent();
		
		// Recorded so that touch interception can be handled differently inside a FrameLayout.
		if (parent != null && parent instanceof FrameLayout) {
			// support special handling of intercept touch
			attachedToFrame = true;
		}
	}
	
	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Layout
	 */
	@Override
	protected final void onLayout(final boolean isChanged, final int left, final int top, final int width, final int height) {		
		// Sizes are read after the layout pass so that the widths and heights of this pass are
		// current.
		super.onLayout(isChanged, left, top, width, height);  // call first
		
		// do not change order
		panelWidth = panel.getWidth();
		panelHeight = panel.getHeight();
	}
	
	/**
	 * Get dimensions
	 */
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int widthSpec = widthMeasureSpec;
		int heightSpec = heightMeasureSpec;

		// The size is forced to a fraction of the parent only while the panel is open and the
		// parent exists.
		if (parentRatio > 0 && panel.getVisibility() == View.VISIBLE) {
			View parent = (View)getParent();
			
			if (parent != null) {
				if (orientation == VERTICAL) {
					heightSpec = MeasureSpec.makeMeasureSpec((int)(parent.getHeight() * parentRatio), MeasureSpec.EXACTLY);
				} else {
					widthSpec = MeasureSpec.makeMeasureSpec((int)(parent.getWidth() * parentRatio), MeasureSpec.EXACTLY);
				}
			}
		}
		
		super.onMeasure(widthSpec, heightSpec);
	}
	
	/**
	 * Process configuration change
	 * @param activity
	 */
	public final void updateForActivity(Activity activity) {
		// In landscape the thumb container is hidden and the panel is forced open without
		// animation.
		suppressed = UBActivity.isLandscape(activity);
		
		container.setVisibility((suppressed) ? View.GONE : View.VISIBLE);			
		
		if (suppressed) {
			setPanelOpen(true, false);  // ensure opened and permanent
		}
		
		// pre-empt any gesture in process
		state = AnimationState.READY;
	}

	// runnables
	Runnable animateRunnable = new SlideAnimationRunner(this);

	// animation listener
	Animation.AnimationListener animationListener = new SlideAnimationListener(this);

	// handler
	Handler handler = new Handler(new AnimationStateHandler(this));
	
}
