/*
 * Adapter base for lists of Record objects kept by URL. urls holds the display order and
 * recordsByUrl maps each URL to its record, so the two change together on every add, remove and
 * clear. Records arrive from a RecordStore through loadRecords, from a saved list through
 * restoreRecords, or one at a time through addRecord, which turns duplicates away. getView draws
 * each row with the record's category icon and title and highlights selectedPosition; subclasses
 * build persistence or browse history on top.
 */
package com.quanetix.android.ubca.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.RecordStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

//----------------------------------------------------------------------
public class RecordListModel extends ListAdapterBase
{
    /**
     * Lookup half of the pair. If the same URL is loaded twice, urls lists it twice while this map
     * keeps only the later record.
     */
    private HashMap recordsByUrl = new HashMap();
    private LinkedList urls = new LinkedList();
    /**
     * -1 means no row is highlighted; subclasses read and move this directly.
     */
    protected int selectedPosition = -1;

    private Activity activity;

    //----------------------------------------------------------------------
    public RecordListModel(Activity inActivity)
    {
        activity = inActivity;
    }

    //----------------------------------------------------------------------
    public final void loadRecords(RecordStore inStore)
    {
        // Replaces the whole contents, and the store's order becomes the display order.
        Vector records = inStore.getAll(activity);
        urls.clear();
        recordsByUrl.clear();
        for (Iterator i = records.iterator(); i.hasNext(); )
        {
            Record r = (Record)i.next();
            String url = r.getUrl();
            urls.add(url);
            recordsByUrl.put(url, r);
        }
    }

    //----------------------------------------------------------------------
    public boolean addRecord(Record inRecord)
    {
        // Duplicates are caught in two steps: isSameAs against every listed record, then a plain
        // URL clash.
        if (inRecord != null)
        {
            // iterate existing records
            for( Iterator i = urls.iterator(); i.hasNext(); )
            {
                String url = (String)i.next();
                // Relies on every URL in urls having a record in the map; a missing one would
                // leave existing null and throw on the next line.
                Record existing = (Record)recordsByUrl.get(url);
    
                // if already in list, then return false
                if (existing.isSameAs(inRecord) )
                {
                    return false;
                }
            }
            String url = inRecord.getUrl();
            // A different record that shares the url with an existing one is not added, so each
            // url appears once.
            if (recordsByUrl.containsKey(url))
            {
                return false;
            }
            urls.add(url);
            recordsByUrl.put(url, inRecord);
            return true;
        }
        return false;
    }
    
    //------------------------------------------------------------------------------
    public final void restoreRecords(ArrayList inList)
    {
        // Appends without clearing and without the duplicate checks of addRecord, so it belongs on
        // a list that is still empty or already matches.
        for (java.util.Iterator i = inList.iterator(); i.hasNext(); )
        {
            Record r = (Record)i.next();
            String url = r.getUrl();
            urls.add(url);
            recordsByUrl.put(url, r);
        }
    }
    
    
    //----------------------------------------------------------------------
    public boolean removeRecord(Record inRecord)
    {
        // iterate existing records
        int index = 0;
        // index advances with the iterator so that the match can be removed by position.
        for( Iterator i = urls.iterator(); i.hasNext(); index++)
        {
            String url = (String)i.next();
            Record existing = (Record)recordsByUrl.get(url);

            // if found in list, then remove it and return true
            if (inRecord.isSameAs(existing))
            {
                // urls.remove(index) returns the removed URL, which then serves as the map key.
                // The method returns right away, so the iterator is not used again after the list
                // changed.
                recordsByUrl.remove(urls.remove(index));
                return true;
            }
        }
        return false;
    }

    //----------------------------------------------------------------------
    public final Context getContext()
    {
        return activity;
    }
    
    //----------------------------------------------------------------------
    @Override
    public int getCount()
    {
        return urls.size();
    }

    //----------------------------------------------------------------------
    @Override
    public Object getItem(int position)
    {
        Object ret = null;
        try
        {
            // An out-of-range position makes urls.get throw; the exception is logged and null is
            // returned, and RecordBrowseModel relies on this to find the ends of its history.
            ret = recordsByUrl.get(urls.get(position));
        }
        catch (Exception e)
        {
            Log.i("ub", "RecordListModel:getItem() exception: " + e.toString());
        }
        return ret;
    }
    
    //----------------------------------------------------------------------
    @Override
    public long getItemId(int position)
    {
        // The ID is just the position, so it shifts when earlier records are removed.
        return position;
    }

    //----------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Record thisRecord = (Record)getItem(position);
        RelativeLayout retView = inflateRelative(activity, convertView, R.layout.record_list_item_rl);

        ImageView thisIV = (ImageView)retView.findViewById(R.id.record_list_item_iv);
        TextView thisTV = (TextView)retView.findViewById(R.id.record_list_item_tv);
                Integer resID;
                LinearLayout thisLL = (LinearLayout)retView.findViewById(R.id.record_list_item_ll);
        // The selected row gets the selected gradient and white text; every other row gets the
        // normal gradient and black text.
        resID = position == selectedPosition ? R.drawable.list_selector_selected_grad : R.drawable.list_selector_normal_grad;
        thisLL.setBackgroundResource(resID);

        int color = position == selectedPosition ? Color.WHITE : Color.BLACK;
        thisTV.setTextColor(color);
        // thisRecord is null for a position past the end, so this line needs a position below
        // getCount.
        IconCache.getInstance().showCategoryIcon(activity, thisRecord.getCategory(activity), thisIV, false);
        thisTV.setText(thisRecord.getTitle(activity));
        return retView;
    }

    //----------------------------------------------------------------------
    public final void setSelectedPosition(int inPosition)
    {
        selectedPosition = inPosition;
    }
    
    //----------------------------------------------------------------------
    protected void removeAll()
    {
        urls.clear();
        recordsByUrl.clear();
    }
    
    //----------------------------------------------------------------------
    protected final boolean removeAt(int inPosition)
    {
        try
        {
            // remove the url
            String url = (String)urls.remove(inPosition);

            // remove the record
            recordsByUrl.remove(url);
            return true;
        }
        catch (IndexOutOfBoundsException e)
        {
            return false;
        }
    }

}
