package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quanetix.android.ubca.ExtraKey;
import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.WebActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.view.IndexPanel;

import java.util.Stack;

/**
 * Manages a stack of search and citation views.
 */
public final class MedlineResultsView extends RelativeLayout
{
	// The widget that shows results pages and allows navigation among them.
	private ViewFlipper     flipper = null;
	// A view flipper manages a stack of views. This keeps track of its current
	// position in that stack.
	private int             depth   = 0;
	// Labels of the pages on the stack, used to find a page to navigate back to.
	private Stack<String>     titles  = new Stack<>();
	/**
	 * Parallel to titles and the flipper's children: index i of each stack refers to the same
	 * page, so every push or pop must touch all three together.
	 */
	private Stack<ListContainer> pages   = new Stack<>();
	@SuppressWarnings({ "deprecation", "RedundantSuppression" })
	Handler handler;
	UBActivity activity;
	MedlineCategory category;
	private IndexPanel listener;
	
	/**
	 * With no search data the layout is added directly and no flipper exists yet; the first
	 * pushPage replaces it with the flipper.
	 */
	public MedlineResultsView(UBActivity activity, MedlineCategory category, SearchData searchData, IndexPanel listener)
	{
		super(activity);
		this.handler = new Handler(new LinkHandlerCallback(this));
		this.activity = activity;
		this.category = category;
		this.listener = listener;
		if (searchData == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			LinearLayout layout = (LinearLayout)inflater.inflate(
					(activity.isTabletFlag()?R.layout.medline_results_ll_tab:R.layout.medline_results_ll),null);
			addView(new SearchResultsPage(activity, this, layout, category, null).getLayout());
		}
		else
		{
			showSearch(searchData);
		}
	}

	@SuppressWarnings({ "deprecation", "RedundantSuppression" })
	public static void openLinkOrDialog(String url, UBActivity activity, MedlineCategory category, Handler handler)
	{
		if (!activity.isTabletFlag())
		{
			Intent i = new Intent();
			i.setClass(activity, WebActivity.class);
			i.putExtra(ExtraKey.url.name(), url);
			i.putExtra(ExtraKey.category.name(), category);
			activity.startActivityForResult(i, 1);
		}
		else
		{
			Dialog dialog = new Dialog(activity, R.style.large_dialog_style);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			MedlineNavigatorView navigator = new MedlineNavigatorView(activity, category, new Handler(new GraphLinkCallback(handler, dialog)));
			navigator.setDoneListener(new DialogDismissListener(dialog));
			navigator.addPage(activity, url);
			dialog.setContentView(navigator);
			// Widen the dialog window to match its parent after setting content, since the style
			// alone does not size it.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
		}
	}

	@SuppressWarnings({ "deprecation", "RedundantSuppression" })
	public void showSearch(SearchData searchData)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout layout = (LinearLayout)inflater.inflate(
				(activity.isTabletFlag()?R.layout.medline_results_ll_tab:R.layout.medline_results_ll),null);
		pushPage(new SearchResultsPage(activity, this, layout, category, searchData), searchData.getLabelOrParams(), false);
	}

	/**
	 * Push a container onto the stack.
	 * @param container usually a results page or citation view. But can be any list container.
	 * @param label the title used to disambiguate pages on the navigation stack.
	 * @param slideFromLeft true if the animation should slide out to the left. This happens with clicking a citation
	 * to view details.
	 */
	public void pushPage(ListContainer container, String label, boolean slideFromLeft)
	{
		// Create the flipper widget the first time that a push operation is done.
		boolean first = false;
		if (flipper == null)
		{
			flipper = new ViewFlipper(activity);
			this.removeAllViews();
			this.addView(flipper);
			first = true;
		}
		// Drop the pages beyond the current position.
		while (flipper.getChildCount() > depth+1)
		{
			titles.pop();
			pages.pop();
			flipper.removeViewAt(flipper.getChildCount()-1);
		}
		// Revisiting cases
		if (label != null && flipper.getChildCount() > 0 && titles.contains(label))
		{
			// No bounds check on depth here; it falls by one for each page removed above the
			// matching label.
			while (titles.size() > 0 && !label.equals(titles.peek()))
			{
				titles.pop();
				pages.pop();
				flipper.removeViewAt(flipper.getChildCount()-1);
				depth--;
			}
		}
		// Push onto the backstack.
		else
		{
			titles.push(label);
			pages.push(container);
			ViewGroup view = container.getContainer();
			flipper.addView(view);
			// Animate with a slide left or fade effect.
			if (!first)
			{
				if (slideFromLeft)
				{
					if (depth < flipper.getChildCount()-1)
					{
						flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftin));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slideleftout));
						depth++;
						flipper.showNext();
					}
				}
				else
				{
					if (depth < flipper.getChildCount()-1)
					{
						flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
						depth++;
						flipper.showNext();
					}
				}
			}
			// Set up navigation buttons for page here.
			Button button = (Button)view.findViewById(R.id.back_b);
			if (button != null)
			{
				// Back is enabled only when there is a page below this one.
				boolean backVisible = (depth > 0);
				if (backVisible)
				{
					button.setEnabled(true);
					button.setOnClickListener(new BackClickListener(this));
				}
				else button.setEnabled(false);
			}
			button = (Button)view.findViewById(R.id.home_b);
			if (button != null)
			{
				if (!UBActivity.isMedlineInventory(activity)) button.setOnClickListener(new HomeClickListener(this));
				else button.setVisibility(INVISIBLE);
			}
			LinearLayout upLayout = (LinearLayout)view.findViewById(R.id.up_ll);
			if (upLayout != null)
			{
				upLayout.setOnClickListener(new CloseClickListener(this));
				// The arrow is looked up in the pushed page only.
				ImageView imageView = view.findViewById(R.id.up_iv);
				upLayout.setOnTouchListener(new UpTouchListener(this, imageView, upLayout));			}
			}
		}

	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * Moves back without removing pages, so they can be dropped by the next push.
	 */
	public void goBack()
	{
		if (depth > 0)
		{
			flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightin));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.sliderightout));
			depth--;
			flipper.showPrevious();
		}
	}

	/**
	 * Risk: Do all ListContainers consume resources (other than data) that can be refreshed here?
	 */
	public void refreshPages()
	{
		if (listener != null) listener.setMedlineActivity(activity);
		// Refreshes every page on the stack, not just the visible one, so favorite states stay in
		// step.
		for (ListContainer page: pages)
		{
			page.refresh();
		}
	}

	public boolean canGoBack()
	{
		return (depth > 0);
	}
}
