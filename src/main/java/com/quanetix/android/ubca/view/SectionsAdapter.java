/*
 * Backs a list with a fixed array of section titles. The count is the array length, the item at a
 * position is the string at that index, and the id is the position itself.
 */
package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

/**Adapter that provides section titles as list items.*/
final class SectionsAdapter extends BaseAdapter {

    private Activity activity;
    private String[] sections;

    SectionsAdapter(Activity activity, String[] sections) {
        this.activity = activity;
        this.sections = sections;
    }

    public final int getCount() {
        return sections.length;
    }

    public final Object getItem(int position) {
        return sections[position];
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View v, ViewGroup vg) {
        // A new sections_list_item row is inflated on every call rather than reusing v, and its
        // text view gets the title at this position.
        LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.sections_list_item, null);
        ((TextView)ll.findViewById(R.id.list_item_tv)).setText((String) getItem(position));
        return ll;
    }

}
