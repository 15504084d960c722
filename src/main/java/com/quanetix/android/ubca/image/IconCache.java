/*
 * A process-wide cache mapping a string key to a resolved CategoryIcon, so lookup and decoding run
 * once per key. showCategoryIcon picks how to build the icon from the category's runtime type and
 * stores it. showNamedIcon does the same for a bare name. Both apply the icon to the given view at
 * once and return that same view.
 */
package com.quanetix.android.ubca.image;

import android.app.Activity;
import android.widget.ImageView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.category.WebCategory;

import java.util.HashMap;

public final class IconCache extends HashMap<String, CategoryIcon> {

    /**
     * Created lazily by getInstance and never reset, so cached icons live as long as the class.
     */
    private static IconCache instance = null;

    /**
     * A code takes precedence over the name, and large icons get a -lrg suffix so both sizes can
     * be cached. Example: code 42, large, gives 42-lrg; name News with code -1, small, gives News.
     */
    private static String cacheKey (String catName, int catCOde, boolean isBigIcon) {
        String key = null;
        if (catCOde != -1) {
            key = catCOde + (isBigIcon ? "-lrg" : "");
        }
        else {
            key = catName + (isBigIcon ? "-lrg" : "");
        }
        return key;
    }

    public static IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    // find the icon for the specified category, showing it into imgView.
    // imgView is also returned (at the same memory position)
    public final ImageView showCategoryIcon (Activity c, Category cat, ImageView imgView, boolean isBigIcon) {

        if (cat != null) {

            // Only WebCategory instances contribute a code to the key; every other category is
            // keyed by name, even when a code is used to build its icon.
            int catCode = (cat instanceof WebCategory) ? ((WebCategory)cat).getCode() : -1;  
                String catName =  cat.getName();
            String key = cacheKey(cat.getName(), catCode, isBigIcon);

            if (this.containsKey(key)) {
                CategoryIcon icon = (CategoryIcon) this.get(key);
                icon.showIn(imgView);
            }
            else {
                CategoryIcon icon;
                // Type checks run in this order, so a category matching several types takes the
                // first branch; favorites and history use fixed resources and are rebuilt each
                // time without caching.
                if (cat instanceof FavoritesCategory) {
                    icon = new CategoryIcon(R.drawable.ic_favorites);
                    icon.showIn(imgView);
                }
                else if (cat instanceof HistoryCategory) {
                    icon = new CategoryIcon(R.drawable.ic_history);
                    icon.showIn(imgView);
                }
                else if (cat instanceof GraspCategory) {
                    // try by name first, then by grasp id
                    icon = new CategoryIcon(c, catName, -1, isBigIcon);
                    // showIn returns false only when the default icon was used, which triggers a
                    // second lookup by grasp id; whichever icon results is cached, default
                    // included.
                    if (!icon.showIn(imgView)) {
                        icon = new CategoryIcon(c, catName, ((GraspCategory)cat).getGraspId(), isBigIcon);                    	
                        icon.showIn(imgView);
                    }
                    this.put(key, icon);
                }
                else if (cat instanceof MedlineCategory) {
                    icon = new CategoryIcon(c, catName, ((MedlineCategory)cat).getCode(), isBigIcon);
                    icon.showIn(imgView);
                    this.put(key, icon);
                }
                else if (cat instanceof WebCategory) {
                    icon = new CategoryIcon(c, catName, ((WebCategory)cat).getCode(), isBigIcon);
                    icon.showIn(imgView);
                    this.put(key, icon);
                }
                else {
                    icon = new CategoryIcon(c, catName, -1, isBigIcon);
                    icon.showIn(imgView);
                    this.put(key, icon);
                }

            }
        }
        return imgView;
    }

    public final ImageView showNamedIcon (Activity c, String name, ImageView imgView, boolean isBigIcon) {

        // isBigIcon is ignored here: the key and the icon always use the small variant.
        String key = cacheKey(name, -1, false);

        if (this.containsKey(key)) {
            CategoryIcon icon = (CategoryIcon) this.get(key);
            icon.showIn(imgView);
        }
        else {
            CategoryIcon icon = new CategoryIcon(c, name, -1, false);
            icon.showIn(imgView);
            this.put(key, icon);
        }
        return imgView;
    }
}
