package com.quanetix.android.ubca.record;

import android.content.Context;

import com.quanetix.android.ubca.category.ContentCategory;

/**
 * Record for a url that has no local content.
 */
public class WebRecord extends Record {

    private String url;

    /**
     * Load a web url.
     * @param n the url
     * @param category the category
     * @param title the record title
     */
    public WebRecord(String n, ContentCategory category, String title) {
        super(0, category, title);
        url = n;
    }

    @Override
    public final LoadState loadContent(Context context) {
        // Web records have no local content, so there is no load state and no HTML to give.
        return null;
    }

    @Override
    public final String getHtml() {
        return null;
    }

    @Override
    public final boolean isSameAs(Record r) {
        // Equality is by URL, not by id, because every web record is built with id 0.
        return (r instanceof WebRecord) && url.equals(r.getUrl());
    }

    @Override
    public final String getUrl() {
        return url;
    }

}
