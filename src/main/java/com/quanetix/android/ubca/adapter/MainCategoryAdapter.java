/*
 * Main-screen category list with a banner as the first row. It reuses the categories loaded by
 * CategoryListAdapter and shifts them down one position. The app name string stands in as the item
 * at position 0, and getView and isEnabled use it to recognise the banner row.
 */
package com.quanetix.android.ubca.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.image.IconCache;

public final class MainCategoryAdapter extends CategoryListAdapter {

	private int bannerWidth;
	private int bannerHeight;
	private String appName;

	/**
	 * Constructor
	 * 
	 * @param a parent Activity object
	 */
	public MainCategoryAdapter(Activity a) {
		super(a);

		// Read before loading categories; it becomes the banner item returned for index 0.
		this.appName = a.getString(R.string.app_name);

		loadCategories(false);		
		
		// Decodes the banner at the display density to learn its pixel size, which getView uses to
		// keep its aspect ratio.
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inTargetDensity=UBActivity.getDisplayMetrics(a).densityDpi;
		Bitmap bmp = BitmapFactory.decodeResource(a.getResources(), R.drawable.banner, opts);
		this.bannerWidth = bmp.getWidth();		
		this.bannerHeight = bmp.getHeight();		
		
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	public final boolean areAllItemsEnabled() {
		return false;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getCount()
	 */
	public final int getCount() {
		// One extra row for the banner.
		return categories.size() + 1;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public final Object getItem(int index) {

		// Categories are offset by one, so index 1 is categories[0].
		return index == 0 ? this.appName : this.categories.get(index -1);
		
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout rl = inflateRelative(activity, convertView, R.layout.cat_main_list_item_rl);
		LinearLayout listLl = (LinearLayout)rl.findViewById(R.id.list_item_ll);
		RelativeLayout bannerRl = (RelativeLayout)rl.findViewById(R.id.banner_rl);

		Object item = getItem(position);
		
		// Only the banner item is a String, so this identifies row 0.
		if (item instanceof String) {
			
			listLl.setVisibility(View.GONE);
			bannerRl.setVisibility(View.VISIBLE);
			
			ImageView tipImageView = (ImageView)bannerRl.findViewById(R.id.list_item_banner_port_iv);
			LinearLayout bannerLandLl = (LinearLayout)bannerRl.findViewById(R.id.list_item_banner_land_ll);

			boolean isLandscapeMode = UBActivity.isLandscape(this.activity);
			
			if (isLandscapeMode) {
				// In landscape the portrait image is hidden and the landscape layout shown.
				tipImageView.setVisibility(View.GONE);
				bannerLandLl.setVisibility(View.VISIBLE);
			}
			else {
				tipImageView.setVisibility(View.VISIBLE);
				bannerLandLl.setVisibility(View.GONE);

				// scale the banner height to the screen width
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tipImageView.getLayoutParams();
				// Multiplies before dividing to keep integer precision; for example, a 400x100
				// banner on an 800-pixel-wide screen gets height 200.
				params.height = this.bannerHeight * UBActivity.getDisplayMetrics(this.activity).widthPixels / this.bannerWidth;
			}
			

		}
		else {

			listLl.setVisibility(View.VISIBLE);
			bannerRl.setVisibility(View.GONE);

			ImageView iconImageView = (ImageView)listLl.findViewById(R.id.list_item_image);
			TextView textView = (TextView)listLl.findViewById(R.id.list_item_text);

			Category category = (Category)item;
			
			IconCache.getInstance().showCategoryIcon(this.activity, category, iconImageView, false);
			textView.setText(category.getName());
		}

		return rl;
	}

	/** (non-Javadoc)
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	public final boolean isEnabled(int position) {
		Object obj = getItem(position);
		// Position 0 is the banner and is never enabled; a category row is enabled only when it is
		// content based.
		return (position > 0 && obj instanceof Category && ((Category)obj).isContentBased());
	}	
}
