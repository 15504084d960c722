/*
 * Resolves the picture for one category by trying several stores in a fixed order, keeping the
 * first hit as a resource id or a decoded BitmapDrawable. The lookup runs once, in the
 * constructor. showIn only applies the result to an ImageView, and through iconFound it reports
 * whether a real icon was used rather than the default. chooseIconBytes is a separate static
 * helper that picks, from candidate resources, the largest image whose physical width fits a given
 * dpi.
 */
package com.quanetix.android.ubca.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CategoryIcon {

    /**
     * -1 means no resource id, so showIn falls back to iconDrawable.
     */
    private int iconResId = -1;
    private BitmapDrawable iconDrawable = null;
    /**
     * Becomes false only when the regular lookup ends in the default category icon; the large-icon
     * path leaves it true even when it shows the generic icon.
     */
    private boolean iconFound = true; // false if default icon was used

    // used when iconResId != -1
    public CategoryIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    public CategoryIcon (Activity activity, String catname, int catcode, boolean loadLargeIcon) {

        ResourceDB db = ResourceDB.getInstance(activity);
        ResourceEntry entry = null;

        // try to load large icon
        if (loadLargeIcon) {
            // Large icons come only from a CIM resource or the disc blob; when a CIM entry exists,
            // the lookups below are skipped because entry is no longer null, and its data is
            // decoded at the end.
            entry  = db.findByExtra(activity, catname, "CIM");
            if (entry == null) {
                byte[] iconData = ContentCategory.loadBlob(activity,
                                                           CategoriesDatabase.getInstance(activity).getCatCode(catname),
                                                           "disc");
                if (iconData != null)
                    iconDrawable = new BitmapDrawable(new ByteArrayInputStream(iconData)); 
                else  // no entry found
                    iconDrawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.generic_cat_icon);
                return;
            }
        }

        // first: search in ResourceDatabase using specified resid or category name
        if (entry == null && catcode != -1) {
            // Lookup order is resource id (only when catcode is not -1), then extras ACI, ICI and
            // ICO by category name; each step runs only if the previous one found nothing.
            entry = db.findById(activity, catcode);
        }
        
        if (entry == null) {
            entry  = db.findByExtra(activity, catname, "ACI");
        }

        if (entry == null) {
            entry  = db.findByExtra(activity, catname, "ICI");
        }

        if (entry == null) {
            entry  = db.findByExtra(activity, catname, "ICO");
        }

        // use the bitmaps found in database as this category's icon
        // otherwise, look in the categories db
        if (entry == null) {

            // no resource was found, look in the categories db
            byte[] iconData = ContentCategory.loadBlob(activity,
                                                       CategoriesDatabase.getInstance(activity).getCatCode(catname),
                                                       "icon");

            if (iconData != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(iconData);                
                this.iconDrawable = new BitmapDrawable(bais);
            }
            else { 
                // no entry found both here and db, use default icon
                this.iconDrawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.default_category_icon);
                this.iconFound = false;
            }
        }
        else {
            byte[] iconData = entry.getData();
            this.iconDrawable = new BitmapDrawable(new ByteArrayInputStream(iconData));
            // A non-positive intrinsic width means the bytes did not decode; dropping the drawable
            // makes showIn use the default icon, while iconFound stays true.
            if (iconDrawable.getIntrinsicWidth() <= 0) {
                // data could not be decoded
                iconDrawable = null;
            }
        }
    }


    // select the best icon from a list of ResourceEntries 
    // return icon for the specified dpi
    public static byte[] chooseIconBytes(final Activity c, ArrayList entries, int dpi) {


        // A null or empty list gives null.
        if (entries == null || entries.size() == 0) return null;

        float xdpi = UBActivity.getXdpi(c);
        SortedMap<Float,ResourceEntry> entrySorted =
            new TreeMap<Float,ResourceEntry>();

        for (int i = 0; i < entries.size(); i++) {

            // prepopulate entries with raw image size for best match search
            ResourceEntry entry = (ResourceEntry) entries.get(i);
            byte[] b = entry.getData();
            Bitmap icon = BitmapFactory.decodeByteArray(b, 0, b.length);

            // Key is the image width in inches along x; entries of equal width overwrite each
            // other, so the later one in the list wins.
            entrySorted.put(icon.getWidth()/xdpi, entry);
        }

        // choose the largest entry that does not exceed the requested size
        Float tempF = -1.0f;
        boolean found = true;
        for (float f : entrySorted.keySet()) {         
            float btnToIconRatio = dpi / 160f; 
            if((float)f >btnToIconRatio){
                if (tempF == -1.0f) {
                    // even the smallest entry is too large
                    found = false;
                }
                break;
            }
      
            tempF = f;         	
        }

        if (found)
            return entrySorted.get(tempF).getData();
        else 
            return null;
    }


    public final boolean showIn (ImageView imgView) {

        // A resource id takes priority over a drawable, and a null drawable falls back to the
        // default category icon.
        if (iconResId != -1)
            imgView.setImageResource(iconResId);
        else if (iconDrawable != null) {
            	imgView.setImageDrawable(iconDrawable);
        }
        else
            imgView.setImageResource(R.drawable.default_category_icon);

        return iconFound;
    }
}
