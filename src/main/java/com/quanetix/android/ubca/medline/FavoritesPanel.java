package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

/**
 * The favorites list with an empty-state view and an action bar; the bar's visibility decides
 * whether multi-select mode is on.
 */
public final class FavoritesPanel {
	
	RelativeLayout panel, actionBar;
	SavedItemsAdapter adapter;
	private RelativeLayout root;
	private LinearLayout emptyView;
	private ListView listView;
	private Button deleteButton;
	private String selectedLabel;
	private TextView selectedCountView;

	public FavoritesPanel( final UBActivity activity, RelativeLayout view, final Handler itemClickH) {
		final LayoutInflater inflater = activity.getLayoutInflater();
		root = new RelativeLayout( activity);
		emptyView = (LinearLayout) inflater.inflate( R.layout.medl_no_favs_ll, null);
		// The empty view and the list share the root; updateEmptyState shows exactly one of them.
		root.addView( emptyView, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		listView = (ListView) inflater.inflate( R.layout.transparent_lv, null);
		actionBar = (RelativeLayout) view.findViewById( R.id.favs_action_bar_rl);
		panel = view;
		adapter = new SavedItemsAdapter( activity, true, this, itemClickH);
		listView.setAdapter( adapter);
		listView.setDividerHeight( 0);
		root.addView( listView, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		((Button) view.findViewById( R.id.close_b)).setOnClickListener( new CloseClickListener3( this, activity));
		deleteButton = (Button) view.findViewById( R.id.delete_b);
		deleteButton.setOnClickListener( new DeleteClickListener( this, activity));
		selectedLabel = activity.getString( R.string.selected);
		selectedCountView = (TextView) view.findViewById( R.id.num_selected_tv);
		adapter.setHeaderClickListener( new SortClickListener( this, activity, inflater));
		// Item clicks go through ItemMessageHandler before reaching itemClickH.
		adapter.setItemClickHandler( new Handler( new ItemMessageHandler( this, itemClickH)));
		adapter.setCheckHandler( new Handler( new CheckToggleHandler( this, activity)));
		updateEmptyState();
	}

	/** Fades out the action bar and returns the list to single choice mode.
	 */
	final void hidePanel( Context context) {
		// Acts only while the bar is visible, so repeated calls do not restart the fade.
		if ( this.actionBar.getVisibility() == View.VISIBLE) {
			Animation hideAnimation = AnimationUtils.loadAnimation( context, R.anim.fade_out);
			hideAnimation.setAnimationListener( new HideAnimationListener( this));
			adapter.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
			panel.startAnimation( hideAnimation);
		}
	}

	/** Fades in the action bar and switches the list to multiple choice mode.
	 */
	final void showPanel( UBActivity activity) {
		// The list switches to multiple choice before the fade-in starts.
		if ( this.actionBar.getVisibility() == View.GONE) {
			Animation showAnimation = AnimationUtils.loadAnimation( activity, R.anim.fade_in);
			showAnimation.setAnimationListener( new ShowAnimationListener( this));
			adapter.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE);
			panel.startAnimation( showAnimation);
		}
	}
	
	/** Display different content depending if there are any favorites to show.
	 */
	private void updateEmptyState() {
		if ( adapter.hasFavoriteItems()) {
			emptyView.setVisibility( View.GONE);
			listView.setVisibility( View.VISIBLE);
		}
		else {
			emptyView.setVisibility( View.VISIBLE);
			listView.setVisibility( View.GONE);
		}
	}

	/** Get the layout that should be added to the view hierarchy.
	 */
	public final RelativeLayout getRootLayout() {
		return root;
	}
	
	/**
	 * Hides the panel if it's currently visible. Returns
	 * true if panel was visible, false if 
	 * panel was not visible.
	 */
	public final boolean hideIfVisible() {
		// This suits back-button handling: true means the press was used to close the panel.
		boolean visible = false;
		if ( this.actionBar.getVisibility() == View.VISIBLE) {
			hidePanel( actionBar.getContext());
			visible = true;
		}
		return visible;
	}
	
	/** Updates the panel as items are selected and deselected.
	 */
	public final void updateSelectedCount() {
		int selectedCount = adapter.getCheckedCount();
		// Unchecking the last item closes the panel instead of showing "0 selected".
		if ( selectedCount == 0) {
			if ( this.actionBar.getVisibility() == View.VISIBLE) {
				hidePanel( actionBar.getContext());
			}
		}
		else {
			selectedCountView.setText( selectedCount + " " + selectedLabel);
			// The count is at least 1 here, so this always enables the button.
			deleteButton.setEnabled( selectedCount > 0);
		}
	}

	/** Scrolls the list to the top.
	 */
	public final void scrollToTop() {
		listView.setSelection( 0);
	}

	/**
	 * Reloads the saved items and updates the empty state.
	 */
	public final void reload( UBActivity activity) {
		adapter.reload(activity);
		// A reload may empty or refill the list, so the empty view is re-evaluated.
		updateEmptyState();
	}
}
