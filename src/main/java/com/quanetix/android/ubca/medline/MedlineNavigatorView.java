/*
 * Browser-style stack of pages shown in a ViewFlipper under a header with back, forward and done
 * buttons and a title. pageIndex is the visible child (-1 before any page), and pageTitles maps
 * indices to titles recorded as pages finish loading. addPage discards any pages after the current
 * one before appending, like browser history, then moves forward. Graph URLs get a
 * MedlineCategoryView panel instead of a WebPanel, and the title "GRAPH_TITLE" swaps the text
 * title for an icon.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;

public final class MedlineNavigatorView extends LinearLayout
{
	Handler handler;
	
	private MedlineCategory category;
	private ViewFlipper viewFlipper = null;
	
	private ImageView graphIcon;
	private TextView titleView;
	private Button backButton;
	private Button forwardButton;
	private Button doneButton;
	
	private int pageIndex = -1;
	private SparseArray pageTitles = new SparseArray();
	
	private MedlineCategoryView graphPanel = null;
	
	public static boolean isGraphUrl(String url) {
		return url.contains(".svg") || url.startsWith("viewdb://grapherence");
	}

	public MedlineNavigatorView(UBActivity activity, MedlineCategory category, Handler handler) {
		super(activity);

		this.setOrientation(VERTICAL);
		
		this.category = category;
		this.handler = handler;
		
		RelativeLayout rl = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.web_nav_header_rl, null);
		
		this.addView(rl);
		
		this.viewFlipper = new ViewFlipper(this.getContext());
		this.addView(this.viewFlipper);

		this.backButton = (Button) rl.findViewById(R.id.back_b);
		this.forwardButton = (Button) rl.findViewById(R.id.forward_b);
		this.titleView = (TextView) rl.findViewById(R.id.web_title_tv);
		this.graphIcon = (ImageView) rl.findViewById(R.id.grapherence_header_iv);
		
		this.doneButton = (Button) rl.findViewById(R.id.done_b);
		
		this.backButton.setOnClickListener(new BackClickListener2(this));
		this.forwardButton.setOnClickListener(new ForwardClickListener(this));

		this.updateButtons();
	}
	
	/**
	 * "GRAPH_TITLE" is a marker, not display text: it hides the text view and shows the graph icon
	 * instead.
	 */
	private void showTitle(String title) {
		if (title.equals("GRAPH_TITLE")) {
			this.titleView.setVisibility(View.GONE);
			this.graphIcon.setVisibility(View.VISIBLE);
		} else {
			this.titleView.setVisibility(View.VISIBLE);
			this.graphIcon.setVisibility(View.GONE);
			
			this.titleView.setText(title);
		}
	}
	
	private void updateButtons() {
		// Back needs a page before the current one; forward needs one after it, and is off while
		// pageIndex is still -1.
		this.backButton.setEnabled(this.pageIndex > 0);
		this.forwardButton.setEnabled(this.pageIndex >= 0 && this.pageIndex < this.viewFlipper.getChildCount() - 1);

		// A page with no recorded title yet leaves the header showing whatever it showed before.
		String title = (String) this.pageTitles.get(this.pageIndex);
		
		if (title != null) {
			showTitle(title);
		}
	}

	final void goForward()
	{
		if (pageIndex < this.viewFlipper.getChildCount() - 1) {
			this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.slideleftin));
			this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.slideleftout));
			this.pageIndex++;
			this.viewFlipper.showNext();
			this.updateButtons();
		}
	}

	/**
	 * Stored under the current pageIndex so updateButtons can restore it on back or forward; a
	 * null title is ignored.
	 */
	public final void recordTitle(String title) {
		if (title != null) {
			this.showTitle(title);

			this.pageTitles.put(this.pageIndex, title); 
		}
	}

	public final void setDoneListener(OnClickListener l)
	{
		this.doneButton.setOnClickListener(l);
	}

	/**
	 * Example: with pages 0 to 3 and pageIndex 1, the loop removes children 3 and 2, the new page
	 * becomes child 2 and goForward slides to it. For the first page pageIndex goes from -1 to 0
	 * with no animation.
	 */
	public final void addPage(UBActivity activity, String url)
	{
		Handler handler = new Handler(new LinkMessageHandler2(this, activity));
		RelativeLayout rl;
		
		if (isGraphUrl(url)) {
			this.graphPanel = new MedlineCategoryView(activity, category, url, handler, (activity.isTabletFlag() ? R.layout.grapherence_rl_tab : R.layout.grapherence_rl), this);
			rl = this.graphPanel.getLayout();
		} else {
			WebPanel panel = new WebPanel(activity, category, url, handler, R.layout.web_rl, this);
			rl = panel.getLayout();
		}
		
		while (this.viewFlipper.getChildCount() > this.pageIndex + 1) {
			this.viewFlipper.removeViewAt(this.viewFlipper.getChildCount() - 1);
		}
		
		this.viewFlipper.addView(rl);
		
		if (this.pageIndex >= 0) {
			goForward();
		} else {
			this.pageIndex = 0;
		}
	}

	/**
	 * Only the most recently added graph panel is kept, and it refreshes only while the graph
	 * icon, i.e. a graph page's title, is showing.
	 */
	public final void reloadGraph()
	{
		// reload graph if it is showing
		if (this.graphPanel != null) {
			if (this.graphIcon.getVisibility() == View.VISIBLE) {
				this.graphPanel.refreshThumbLayout();
			}
		}
	}

	public final boolean canGoBack()
	{
		return this.pageIndex > 0;
	}

	public final void goBack()
	{
		if (this.pageIndex > 0) {
			this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.sliderightin));
			this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.sliderightout));
			this.pageIndex--;
			this.viewFlipper.showPrevious();
			
			// Relies on every page layout holding a WebView with id wv; the page returned to is
			// reloaded rather than shown as cached.
			RelativeLayout layout = (RelativeLayout) this.viewFlipper.getCurrentView();
			WebView wv = (WebView) layout.findViewById(R.id.wv);
			wv.reload();
			
			this.updateButtons();
		}
	}
}
