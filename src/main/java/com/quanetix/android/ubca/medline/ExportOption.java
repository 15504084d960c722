/*
 * Holds one export choice's title, format and URL, set once in the constructor; toString returns
 * the title, so a list shows it directly.
 */
package com.quanetix.android.ubca.medline;

public final class ExportOption {
    private String title;
    private String format;
    private String url;

    public ExportOption(String t, String f, String u) {
        title = t;
        format = f;
        url = u;
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final String getFormat() {
        return format;
    }

    @Override
    public final String toString() {
        return title;
    }
}
