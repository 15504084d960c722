/*
 * A content category for Medline records that carries a resource code and an API base built from
 * the app settings' base URL plus "apis/", and that draws a header banner. Static helpers
 * recognise Medline record links, pull out the pmid and turn it into a full-citation API URL. code
 * and apiBaseUrl travel through parcels after the superclass fields. The banner height is cached
 * per object, so it is worked out again after unparcelling.
 */
package com.quanetix.android.ubca.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.AppSettings;

import java.util.StringTokenizer;

/**
 * Holder for GRASP ebm category specific properties
 *
 */
public class MedlineCategory extends ContentCategory {

    public static final Parcelable.Creator CREATOR = new MedlineCategoryCreator();

    /**
     * Stays -1 unless the context constructor finds an "MLC" resource entry or a parcel supplies a
     * value.
     */
    private int code = -1;
    private String apiBaseUrl = null;
    /**
     * Pixel height of the banner, computed on the first full banner draw and reused after that; -1
     * means not yet computed.
     */
    private int bannerHeight = -1;

    public MedlineCategory(Context context) {
        // Without an "MLC" resource entry, the category keeps no name, code -1 and a null API
        // base.
        ResourceEntry entry = ResourceDB.getInstance(context).findByType(context, "MLC");
        if (entry != null) {
            this.code = entry.getId();

            String val = entry.getExtra();
            // The display name is the part of the entry's extra text before the first '^', or all
            // of it when there is none.
            int inx = val.indexOf('^');
            if (inx != -1)
                val = val.substring(0, inx);
            this.apiBaseUrl = AppSettings.getInstance(context).getBaseUrl(context) + "apis/";
            this.setName(val);
        }
    }

    public MedlineCategory(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel writes; bannerHeight is not parcelled, so it
        // starts again at -1.
        this.code = in.readInt();
        this.apiBaseUrl = in.readString();
    }

    public MedlineCategory(String name, Context context) {
        this.setName(name);

        if (context != null)
            this.apiBaseUrl = AppSettings.getInstance(context).getBaseUrl(context) + "apis/";
        else
            this.apiBaseUrl = "http://www.publisher.example/apis/";
    }

    public static String toFullCitationUrl(String apiBaseUrl, String apiUrl) {
        String retVal = apiUrl;
        // Example: a Medline link whose query carries id=123 becomes apiBaseUrl +
        // "medline/ebm/record/123/full_citation"; any other URL comes back unchanged.
        if (apiUrl.contains("medline/ebm/record/") || apiUrl.startsWith("viewdb://medline?")) {
            String pmid = extractPmid(apiUrl);
            retVal = apiBaseUrl + "medline/ebm/record/" + pmid + "/full_citation";
        }
        return retVal;
    }

    public static boolean isMedlineUrl(String apiUrl) {
        return apiUrl.contains("medline/ebm/record/") || apiUrl.startsWith("viewdb://medline?");
    }

    public static String extractPmid(String url) {
        String pmid = null;
        String keyword = "medline/ebm/record/";
        // Path form: the pmid is the segment after "medline/ebm/record/", up to the next '/' or
        // the end, so ".../medline/ebm/record/456/abstract" gives "456".
        int inx = url.indexOf(keyword);
        if (inx != -1) {
            inx = inx + keyword.length();
            int jnx = url.indexOf('/', inx);
            if (jnx != -1)
                pmid = url.substring(inx, jnx);
            else {
                pmid = url.substring(inx);
            }
        } else if (url.startsWith("viewdb://medline?")) {
            String queryParams = Uri.parse(url).getQuery();
            // Query form: parameters are split on '&' and then on '='. The first one named id or
            // pmid, in any letter case, that has exactly one value wins; a bare "id=" splits into
            // a single token and is skipped.
            StringTokenizer tokens = new StringTokenizer(queryParams, "&");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                StringTokenizer nameVal = new StringTokenizer(token, "=");
                if (nameVal.countTokens() == 2) {
                    String paramName = nameVal.nextToken();
                    if (paramName.equalsIgnoreCase("id") || paramName.equalsIgnoreCase("pmid")) {
                        pmid = nameVal.nextToken();
                        break;
                    }
                }
            }
        } else
            pmid = null;
        return pmid;
    }


    @Override
    public final void showBanner(UBActivity activity, ViewGroup container) {
        container.removeAllViews();

        // Phones in landscape get a compact row with the name and the category icon instead of the
        // banner.
        if (!activity.isTabletFlag() && UBActivity.isLandscape(activity)) {
            LinearLayout tv = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.cat_list_item, null);
            TextView nameView = (TextView) tv.findViewById(R.id.list_item_text);
            nameView.setText(getName());
            ImageView imageView = (ImageView) tv.findViewById(R.id.list_item_image);

            IconCache.getInstance().showCategoryIcon(activity, this, imageView, false);
            container.addView(tv);
        } else {

            if (bannerHeight == -1) {
                // calculate the bannerHeight so it matches the banner width.
                BitmapFactory.Options options = new BitmapFactory.Options();
                DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);
                options.inTargetDensity = metrics.densityDpi;
                Bitmap temp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_grasp_banner, options);
                int tempWidth = temp.getWidth();
                int tempHeight = temp.getHeight();

                // Worked numbers: a 540×90 bitmap on a phone 1080 pixels wide gives 1080 × 90 /
                // 540 = 180; tablets use a width of 2 × densityDpi. Multiplying before dividing
                // keeps the integer result from truncating early.
                int wide = (activity.isTabletFlag()) ? 2 * metrics.densityDpi : metrics.widthPixels;
                bannerHeight = wide * tempHeight / tempWidth;
            }

            ImageView banner = new ImageView(activity);
            banner.setImageResource(R.drawable.img_grasp_banner);
            // FIT_XY stretches the image into the full-width box, whose height was computed so the
            // shape matches the bitmap's.
            banner.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    bannerHeight);
            container.addView(banner, params);
        }
    }

    public final int getCode() {
        return this.code;
    }

    public final String getApiBaseUrl() {
        return this.apiBaseUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.code);
        dest.writeString(apiBaseUrl);
    }
}
