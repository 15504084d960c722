package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.adapter.CategoryAdapter;
import com.quanetix.android.ubca.adapter.CategoryListAdapter;
import com.quanetix.android.ubca.adapter.MainCategoryAdapter;
import com.quanetix.android.ubca.utility.AppSettings;

/**
 * CategoryListView displays a ListView containing a list of Category
 * objects using a CategoryListAdapter. This is the View that is used
 * to show a list of objects so that the user can select a Category.
 * <P>
 * This class extends RelativeLayout, so it can be easily inserted with
 * other objects in a layout file, or inflated as an object in code.
 */
public final class CategoryListView extends RelativeLayout {
	
	/** True if the ListView with categories is shown, else false. */
	private boolean hasCategories = true;
	
	/**
	 * Constructor that takes the Activity that owns this panel and the
	 * Handler for clicks.
	 * <P>
	 * After this method creates all the required layouts, it then
	 * populates itself by creating a CategoryListAdapter, and
	 * binding its data to the newly created View.
	 * 
	 * @param activity the Activity that will own this View
	 * @param handler the Handler that is sent the clicked Category
	 */
	public CategoryListView(Activity activity, Handler handler) {
		super(activity);
		
		// Inflate the ListView and create the layout shown when there are no categories.
		ListView lv = (ListView) activity.getLayoutInflater().inflate(R.layout.lv, null);
		// Added before the list, so the list is drawn above the empty layout when both are
		// visible.
		FrameLayout noCatsFL = new FrameLayout(activity);
		addView(noCatsFL, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(lv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Populate the ListView with the categories.
		populate(activity, handler, lv, noCatsFL);
	}

	/**
	 * Populate the list view with categories. If there is a layout for the case of
	 * no categories, and there are no web categories or no activation key, that
	 * layout is shown instead of the list.
	 * 
	 * @param activity the Activity that owns this View
	 * @param handler the Handler that is sent the clicked Category
	 * @param lv the ListView to populate
	 * @param noCatsFL the layout shown when there are no categories, or null
	 */
	private void populate(Activity activity, Handler handler, ListView lv,
		FrameLayout noCatsFL)
	{
		CategoryListAdapter adapter = null;
		// A non-null noCatsFL means the first constructor is in use, so that path gets
		// MainCategoryAdapter and the second constructor gets CategoryAdapter.
		if(noCatsFL != null)
		{
			adapter = new MainCategoryAdapter(activity);
		}
		else
		{
			adapter = new CategoryAdapter(activity);
		}
		
		// If there are no web categories show the empty layout and hide the list
		
		if(adapter.getWebCategoryCount() == 0 || !AppSettings.getInstance(activity).hasActivationKey())
		{	
			// With no empty layout (second constructor), this case falls through and the list is
			// still shown.
			if(noCatsFL != null)
			{
				Log.i("ub", "clm num cats: "+adapter.getWebCategoryCount());
				Log.i("ub", "PropsLoader.getProperties(activity).containsKey(PropsLoader.CUSTOMER_KEY): "
					+AppSettings.getInstance(activity).hasActivationKey());				
				Log.i("ub", "noCatsFL: "+(noCatsFL==null?"null":"not null"));
				noCatsFL.setVisibility(VISIBLE);
				// The empty layout is cleared each time this runs, so nothing stays in it from
				// earlier.
				noCatsFL.removeAllViews();
				lv.setVisibility(GONE);
				this.hasCategories = false;
				return;
			}
		} else if(noCatsFL != null)
		{
			noCatsFL.setVisibility(GONE);
		}
		
		hasCategories = true;
		lv.setVisibility(VISIBLE);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new CategoryListClickListener(this, handler, adapter));
	}

	/**
	 * Constructor that uses the ListView of an existing ViewGroup.
	 * <P>
	 * After this method adds the ViewGroup, it then populates the
	 * ListView by creating a CategoryListAdapter, and binding its data
	 * to it.
	 * 
	 * @param activity the Activity that will own this View
	 * @param handler the Handler that is sent the clicked Category
	 * @param v the ViewGroup containing the ListView
	 */
	public CategoryListView(Activity activity, Handler handler, ViewGroup v, int i) {
		// The int argument is unused and only separates this constructor from the first.
		super(activity);

		// Find the ListView and add the ViewGroup to ourselves.
		ListView lv = (ListView) v.findViewById(R.id.browse_lv);
		addView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Populate the ListView with the categories.
		populate(activity, handler, lv, null);
	}
	
	/**
	 * @return true if this CategoryListView shows the list of categories,
	 * else false if the layout for no categories is shown
	 */
	public final boolean hasCategories() {
		return hasCategories;
	}	
}
