/*
 * ViewFlipper of index pages for one content category. Child 0 is the root node list built in the
 * constructor, and showIndexList adds further list pages after the current one. depth tracks the
 * shown child: showNext and showPrevious keep it in step with the flipper and set the slide
 * animations, and goBack also steps the shared IndexAdapter back. setCategory returns to the root
 * and rebuilds both adapters only when the category name changes. The header buttons are wired
 * according to the device kind: a phone with sync, a tablet, or a plain phone.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.utility.ClickFeedbackListener;

public final class IndexView extends ViewFlipper {
	private ListView indexList;
	/**
	 * Adapter of the root node list, replaced for each new category.
	 */
	com.quanetix.android.ubca.adapter.NodeListAdapter indexAdapter;
	/**
	 * Adapter shared by every list page that showIndexList adds; goBack steps it back a level.
	 */
	com.quanetix.android.ubca.adapter.IndexAdapter listAdapter;
	/**
	 * Starts empty, so the constructor's setCategory loads any category whose name is not empty.
	 */
	private String categoryName = "";
	private boolean syncEnabled;
	/**
	 * Index of the shown child; 0 is the root page.
	 */
	int depth = 0;
	UBActivity activity;
	View.OnClickListener searchClickListener = null;
	Handler handler;
	ClearHistoryLayout callback = null;
	EditText jumpToEdit;
	/**
	 * Cleared by FlingBackGestureListener after a swipe back.
	 */
	boolean pendingBack = false;
	String searchText;

	public IndexView(UBActivity activity, ContentCategory category, Handler sha, Handler cha, Handler sgha, View.OnClickListener searchCl, Handler bha, Handler hha) {
		super(activity);
		this.activity = activity;
		handler = sha;

		// Together with isTabletFlag, this decides which of the three header layouts is shown.
		syncEnabled = UBActivity.isCategoryAllowedCtx(activity);

		// Inflate the index node layout
		LinearLayout l = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.index_node_layout, null);

		Button syncB = null, searchB = null, backB = null;

		RelativeLayout topRR = (RelativeLayout) l.findViewById(R.id.top_rl);
		RelativeLayout mTopTabRR = (RelativeLayout) l.findViewById(R.id.top_for_single_channel_rl);
		RelativeLayout topTabRR = (RelativeLayout) l.findViewById(R.id.top_for_tab_rl);

		// A phone with sync shows the sync and search buttons. A tablet shows either the sync
		// button or the back button, depending on syncEnabled. A plain phone shows search, the
		// category icon, home and the title.
		if (!activity.isTabletFlag() && syncEnabled) {
			topRR.setVisibility(View.GONE);
			mTopTabRR.setVisibility(View.VISIBLE);
			topTabRR.setVisibility(View.GONE);
			syncB = (Button) l.findViewById(R.id.sync_b);
			searchB = (Button) l.findViewById(R.id.search_single_channel_b);
		} else if (activity.isTabletFlag()) {
			topRR.setVisibility(View.GONE);
			mTopTabRR.setVisibility(View.GONE);
			topTabRR.setVisibility(View.VISIBLE);
			syncB = (Button) l.findViewById(R.id.sync_tab_b);
			syncB.setVisibility(syncEnabled ? View.VISIBLE : View.GONE);
			backB = (Button) l.findViewById(R.id.back_tab_b);
			backB.setVisibility(syncEnabled ? View.GONE : View.VISIBLE);
		} else if (!activity.isTabletFlag()) {
			topRR.setVisibility(View.VISIBLE);
			mTopTabRR.setVisibility(View.GONE);
			topTabRR.setVisibility(View.GONE);
			searchB = (Button) l.findViewById(R.id.search_b);
			ImageView categoryIconIV = (ImageView) l.findViewById(R.id.category_iv);
			categoryIconIV.setOnClickListener(new CategoryIconClickListener2(this, hha));
			Button homeButton = (Button) l.findViewById(R.id.home_button);
			homeButton.setOnClickListener(new HomeClickListener(this, hha));
			TextView categoryTV = (TextView) l.findViewById(R.id.category_tv);
			// Get bitmap from category

			IconCache.getInstance().showCategoryIcon(activity, category, categoryIconIV, false);
			categoryTV.setText(category.getName());

		}

		// Listeners are attached only to buttons that were found and left visible.
		if (syncB != null && syncB.getVisibility() == VISIBLE) {
			syncB.setOnClickListener(new SyncClickListener(this, activity));
		}

		if (backB != null && backB.getVisibility() == View.VISIBLE) {
			backB.setOnClickListener(new FinishClickListener2(this, activity));
		}

		// The search listener is kept so that later pages from showIndexList can reuse it.
		if (searchCl != null && searchB != null) {
			searchClickListener = searchCl;
			searchB.setOnClickListener(searchCl);
		}

		indexList = (ListView) l.findViewById(R.id.index_node_lv);
		indexList.setOnItemClickListener(new CategoryItemClickListener(this, activity, cha, sgha, bha, sha,
				category));

		// The node layout becomes child 0, the root page at depth 0.
		addView(l, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Runs after indexList is set, because setCategory gives the list its adapter.
		setCategory(category);
	}

	// Drops the views after the current depth and adds a new index list page
	static void showIndexList(IndexView indexView, String title, ContentCategory category) {
		RelativeLayout l = (RelativeLayout) indexView.activity.getLayoutInflater().inflate(R.layout.index_list_layout, null);

		// Drops pages deeper than the current depth, so the new page becomes child depth+1, ready
		// for showNext. Example: depth 1 with 4 children removes children 3 and 2.
		while (indexView.getChildCount() - 1 > indexView.depth) {
			indexView.removeViewAt(indexView.getChildCount() - 1);
		}

		indexView.addView(l, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		ImageView backIV = (ImageView) l.findViewById(R.id.index_back_button_iv);
		// With a category, the back button shows its icon with click feedback; without one, it
		// uses the plain back drawable.
		if (category != null) {
			IconCache.getInstance().showCategoryIcon(indexView.activity, category, backIV, false);
			backIV.setOnTouchListener(new ClickFeedbackListener());
		} else {
			backIV.setBackgroundResource(R.drawable.back_button_states);
		}
		backIV.setOnClickListener(new BackButtonListener(indexView, category));

		Button searchB = (Button) l.findViewById(R.id.search_b);
		// Tablets hide search, and phones show it only when a search listener was given.
		if (indexView.activity.isTabletFlag()) {
			searchB.setVisibility(View.GONE);
		} else if (indexView.searchClickListener != null) {
			searchB.setVisibility(View.VISIBLE);
			searchB.setOnClickListener(indexView.searchClickListener);
		}

		((TopTitleView) l.findViewById(R.id.index_node_ttv)).setTitle(title);

		FrameLayout listFL = (FrameLayout) l.findViewById(R.id.index_list_fl);
		ListView lv = (ListView) indexView.activity.getLayoutInflater().inflate(R.layout.lv, null);
		listFL.addView(lv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		lv.setAdapter(indexView.listAdapter);
		lv.setOnItemClickListener(new SearchResultClickListener(indexView, category));

		RelativeLayout jumpToGroup = (RelativeLayout) l.findViewById(R.id.jump_to_group);
		indexView.jumpToEdit = (EditText) l.findViewById(R.id.jump_to_edit_text);
		// Fast scroll and the jump-to box appear only for lists with at least 20 entries.
		if (indexView.listAdapter.hasContent() && indexView.listAdapter.getCount() >= 20) {
			lv.setFastScrollEnabled(true);
			jumpToGroup.setVisibility(View.VISIBLE);
			indexView.jumpToEdit.addTextChangedListener(new SearchTextWatcher(indexView, lv));
		} else {
			jumpToGroup.setVisibility(View.GONE);
		}

		// swipe right on the list goes back one level
		DisplayMetrics metrics = UBActivity.getDisplayMetrics(indexView.activity);
		// The allowed vertical drift and the minimum fling speed are each twice the screen
		// densityDpi. The swipe must cover a quarter of the width, where the width is taken as 310
		// on tablets. Example: a 240 dpi phone 480 px wide allows up to 480 px of drift and needs
		// more than 120 px of swipe at over 480 px/s.
		int maxVerticalDrift = metrics.densityDpi << 1;
		UBActivity activity = indexView.activity;
		int minSwipeDistance = (activity.isTabletFlag() ? 310 : UBActivity.getDisplayMetrics(activity).widthPixels) / 4;
		int minVelocity = metrics.densityDpi << 1;
		GestureDetector detector = new GestureDetector(new FlingBackGestureListener(indexView, maxVerticalDrift, minSwipeDistance, minVelocity));
		lv.setOnTouchListener(new TouchTrackingListener(indexView, detector));
	}

	public void setCategory(ContentCategory category) {
		if (!this.categoryName.equals(category.getName())) {
			this.categoryName = category.getName();

			// Returns to the root page before dropping every page after it.
			while (this.depth > 0) {
				this.showPrevious();
			}

			while (getChildCount() > 1) {
				removeViewAt(1);
			}

			this.searchText = "";

			this.indexAdapter = new com.quanetix.android.ubca.adapter.NodeListAdapter(activity, category);
			indexList.setAdapter(indexAdapter);

			this.listAdapter = new com.quanetix.android.ubca.adapter.IndexAdapter(activity, category);

			this.updateCategoryHeader();
		}
	}

	public boolean canGoBack() {
		return this.depth > 0;
	}

	/**
	 * Shows the category icon and title on tablets or in landscape, and only the home button
	 * otherwise.
	 */
	public void updateCategoryHeader() {
		ImageView iv = (ImageView) findViewById(R.id.category_iv);
		Button b = (Button) findViewById(R.id.home_button);
		TextView tv = (TextView) findViewById(R.id.category_tv);
		if (activity.isTabletFlag() || UBActivity.isLandscape(activity)) {
			iv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			b.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			b.setVisibility(View.VISIBLE);
		}
	}

	public void notifyCallback() {
		if (callback != null) {
			callback.refresh(activity, null);
		}
	}


	/**
	 * Each goBack lowers depth by one through showPrevious, so the loop ends at 0.
	 */
	public void goBackToRoot() {
		while (this.depth > 0) {
			this.goBack();
		}
	}

	public EditText getJumpToEdit() {
		return this.jumpToEdit;
	}

	/**
	 * Above depth 1 the list adapter steps back a level; leaving the first list page clears its
	 * selection instead.
	 */
	public void goBack() {
		if (this.depth > 1) {
			this.listAdapter.goBack();
		} else if (this.depth == 1) {
			this.listAdapter.setSelected(-1);
		}
		this.showPrevious();
	}

	@Override
	public void showNext() {
		// Moves only when a deeper child exists, and raises depth together with the flipper's
		// position.
		if (this.depth < (this.getChildCount() - 1)) {
			this.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftin));
			this.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftout));
			this.depth++;
			super.showNext();
		}
	}

	@Override
	public void showPrevious() {
		// At depth 0 nothing happens, so depth never goes negative.
		if (this.depth > 0) {
			this.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightin));
			this.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightout));
			this.depth--;
			super.showPrevious();
		}
	}
}
