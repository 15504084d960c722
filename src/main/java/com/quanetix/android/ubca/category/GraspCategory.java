/*
 * Represents a category whose name and URL come from a ResourceEntry's extra field rather than
 * from a content database, and which shows a fixed banner drawable. The resource-entry constructor
 * splits extra at the first '^' into a name and a URL, and puts the activation key in place of
 * %id% in the URL. The name-only constructor leaves graspId at -1 and url null. Parcels carry the
 * base fields followed by graspId and url.
 */
package com.quanetix.android.ubca.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.AppSettings;

public class GraspCategory extends Category {
    
    public static final Parcelable.Creator CREATOR = new GraspCategoryCreator();
    
    /**
     * -1 until set from a resource entry or a parcel.
     */
    private int graspId = -1;
    /**
     * Computed on the first showBanner call and reused afterwards.
     */
    private int bannerHeight = -1;
    private String url;
    
    
    public GraspCategory(Parcel inParcel) {
        // Reads the base fields, then graspId and url, matching writeToParcel.
        super(inParcel);
        graspId = inParcel.readInt();
        url = inParcel.readString();
    }


    public GraspCategory(String inCategoryName) {
        super();
        setName(inCategoryName);
    }
    
    
    /**
     * Builds the category from a resource entry whose extra field
     * holds the name and URL.
     */
    public GraspCategory(Context ctx, ResourceEntry inResourceEntry) {
        super();
        
        // the name and URL are inside of the extra field
        char separator = '^';
        String extra = inResourceEntry.getExtra();
        int offset = extra.indexOf(separator);
        // Example: extra "Guide^page?k=%id%" gives the name "Guide" and the URL "page?k=%id%".
        // With no separator, the whole extra is the name and url stays null.
        String name = (offset == -1) ? extra :
                extra.substring(0, offset);
        graspId = inResourceEntry.getId();
        
        url = (offset == -1) ? null : extra.substring(offset + 1);
        if (url != null) {
            // the %id% placeholder in the URL is replaced by the activation key
            String licenseId = AppSettings.getInstance(ctx).getActivationKey();
            // Every occurrence of %id% is replaced; with key K1, the URL above becomes
            // "page?k=K1".
            url = url.replace("%id%", licenseId);
        }
        setName(name);
    }
    
    
    public final void showBanner(UBActivity activity, ViewGroup layout) {
        
        // landscape uses small icon instead of static banner
        layout.removeAllViews();
        if (activity.isTabletFlag() || !UBActivity.isLandscape(activity)) {
            // Decodes with inTargetDensity set to the screen density, then scales the height to
            // the target width using integer division. For example, a 600x120 bitmap at width 720
            // gives 144.
            if (bannerHeight == -1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);
                options.inTargetDensity = metrics.densityDpi;
                Resources res = activity.getResources();
                Bitmap banner = BitmapFactory.decodeResource(res, R.drawable.img_grasp_banner, options);
                int bannerWidth = banner.getWidth();
                int bannerActualHeight = banner.getHeight();
                
                // Tablets use twice the density as the target width and phones use their pixel
                // width, as in ContentCategory.
                int displayWidth = activity.isTabletFlag() ?
                        (metrics.densityDpi * 2) : metrics.widthPixels;
                bannerHeight = (bannerActualHeight * displayWidth) / bannerWidth;
            }
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.img_grasp_banner);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    bannerHeight);
            layout.addView(imageView, lp);
        } else {
            // In landscape on a phone, the name-and-icon row is shown instead of the banner.
            LayoutInflater mInflater = activity.getLayoutInflater();
            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.cat_list_item, null);
            TextView textView = (TextView) view.findViewById(R.id.list_item_text);
            textView.setText(getName());
            ImageView iconView = (ImageView) view.findViewById(R.id.list_item_image);
            IconCache.getInstance().showCategoryIcon(activity, this, iconView, false);
            layout.addView(view);
        }
    }
    
    
    @Override
    public final boolean isContentBased() {
        // Returns true even though this class does not extend ContentCategory.
        return true;
    }
    
    
    public final int getGraspId() {
        return graspId;
    }
    
    
    public final String getUrl() {
        return url;
    }
    
    
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Order must match the Parcel constructor: base fields, then graspId, then url.
        super.writeToParcel(outParcel, flags);
        outParcel.writeInt(graspId);
        outParcel.writeString(url);
    }
    
}
