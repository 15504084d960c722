/*
 * List adapter for search results. A caller passes either a sorted TreeSet or a ready ArrayList,
 * its items are copied into results, and getView draws each one as a WordEntry row with a name, an
 * icon and arrow markers. Rows with id -1 show a back arrow and hide the icon, and long-form
 * entries show a forward arrow. The icon is an aliased entry's own image when one loads, and
 * otherwise the category icon for the entry's dictionary id.
 */
package com.quanetix.android.ubca.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.image.ImageFile;
import com.quanetix.android.ubca.resources.ResourceSet;

import java.util.ArrayList;
import java.util.TreeSet;

//----------------------------------------------------------------------
public final class SearchResultsListModel extends ListAdapterBase
{
    /**
     * Filled by copying the caller's collection, so later changes to that collection do not reach
     * this list.
     */
    private ArrayList results = new ArrayList();
    
    private Activity activity;
    private CategoriesDatabase categoryIndex;

    //----------------------------------------------------------------------
    public SearchResultsListModel( Activity inActivity )
    {
        activity = inActivity;
        categoryIndex = CategoriesDatabase.getInstance(activity);
    }

    //----------------------------------------------------------------------
    public final void setSortedResults(TreeSet inSortedResults)
    {
        // The set's iteration order, which is its sort order, becomes the display order.
        results.clear();
        results.addAll(inSortedResults);
    }

    //------------------------------------------------------------------------------
    public final void setResults(ArrayList inResults)
    {
        results.clear();
        results.addAll(inResults);
    }
    
    
    //----------------------------------------------------------------------
    @Override
    public final int getCount()
    {
        return results.size();
    }

    //----------------------------------------------------------------------
    @Override
    public final Object getItem( int position )
    {
        // A position at or past the end is logged and gives null; a negative position still throws
        // from ArrayList.get.
        if (position >= results.size())
        {
            Log.e("ub", "SearchResultsListModel.getItem out of bounds, results.size: " + results.size() + " position: " + position);
            return null;
        }
        Object retObj = results.get( position );
        return retObj;
    }
    
    //----------------------------------------------------------------------
    @Override
    public final long getItemId( int position )
    {
        return position;
    }

    //----------------------------------------------------------------------
    @Override
    public final View getView( int position, View convertView, ViewGroup parent )
    {
        // The lines below need a non-null entry, so position must be below getCount.
        WordEntry thisEntry = (WordEntry)getItem( position );

        RelativeLayout retView = inflateRelative(activity, convertView, R.layout.search_result_list_item_rl);
        
        ImageView arrowView = (ImageView)retView.findViewById(R.id.record_list_item_iv_arrow);
        ImageView backArrowView = (ImageView)retView.findViewById(R.id.record_list_item_iv_back_arrow);
        ImageView iv = (ImageView)retView.findViewById(R.id.record_list_item_iv);
        
        // Id -1 marks a back-navigation row: back arrow shown, forward arrow gone, and the icon
        // invisible but still taking its space, so the text does not shift.
        if (thisEntry.getId() == -1)
        {
        	backArrowView.setVisibility(View.VISIBLE);
        	arrowView.setVisibility(View.GONE);
        	iv.setVisibility(View.INVISIBLE);
        }
        else {
	        // Long-form entries get the forward arrow; short ones get no arrow at all.
	        if (thisEntry.isLongForm())
	        {
	        	backArrowView.setVisibility(View.GONE);
	        	arrowView.setVisibility(View.VISIBLE);
	        	iv.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	backArrowView.setVisibility(View.GONE);
	        	arrowView.setVisibility(View.GONE);
	        	iv.setVisibility(View.VISIBLE);
	        }
        }
        
        iv = (ImageView)retView.findViewById(R.id.record_list_item_iv);
        TextView thisTV = (TextView)retView.findViewById( R.id.record_list_item_tv );
        boolean foundImage = false;
        
        if (thisEntry.hasAlias())
        {
        	// Looks up an image in resource set 0 using "cat", the dictionary id as text and the
        	// entry's label; loadInto reports whether the image was shown.
        	ResourceSet rs = ResourceSet.openById(activity, 0);
        	ImageFile imageFile = rs.getImage(activity, "cat", "" + thisEntry.getDictionaryId(), thisEntry.getLabel(), null);
        	if (imageFile != null)
        		foundImage = imageFile.loadInto(iv);
        }
        	
        // The category icon is used whenever there is no alias, no image file, or the image failed
        // to load.
        if (foundImage == false)
        {
            IconCache iconCache = IconCache.getInstance();
            iconCache.showCategoryIcon(activity, categoryIndex.findByCode(thisEntry.getDictionaryId()), iv, false);
        }
        
        thisTV.setText( thisEntry.getName() );
        return retView;
    }
}
