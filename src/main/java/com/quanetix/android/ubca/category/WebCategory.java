/*
 * A category that points at a web site: its name and URL come from a single resource entry's extra
 * text split at the first '^', and the URL is filled in with a button name. Code and URL are
 * written to and read from parcels after the superclass fields.
 */
package com.quanetix.android.ubca.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;

/**
 * Categories that link to an internet site
 *
 */
public class WebCategory extends Category {

    public static final Parcelable.Creator CREATOR = new WebCategoryCreator();

    private int code;
    private String url = null;

    public WebCategory(Context context, int code, String btnName) {
        this.code = code;
        ResourceEntry entry = ResourceDB.getInstance(context).findById(context, code);
        String val = entry.getExtra();
        int inx = val.indexOf('^');
        String name = (inx == -1) ? val : val.substring(0, inx);
        // Without a '^' there is no URL, so isContentBased reports false. For example, extra
        // "Site^page?q=%id%" with btnName "abc" gives the name "Site" and the URL "page?q=abc".
        this.url = (inx == -1) ? null : val.substring(inx + 1);
        if (this.url != null)
            this.url = this.url.replace("%id%", btnName);
        this.setName(name);
    }

    public WebCategory(String name) {
        this.setName(name);
    }

    public WebCategory(Parcel in) {
        super(in);
        this.code = in.readInt();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public final String getUrl() {
        return url;
    }

    @Override
    public final boolean isContentBased() {
        // True only for a non-null, non-empty URL, so a category made by the name-only constructor
        // is not content based.
        return this.url != null && this.url.length() > 0;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.code);
        dest.writeString(this.url);
    }
}
