/*
 * Shows resource entries in an Android list. ResourceDB hands it a Vector of ResourceEntry
 * objects, and each row renders one entry as a single black text line built from its id, type,
 * version and extra.
 */
package com.quanetix.android.ubca.resources;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/** provide adapter view of database */
final class ResourceAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Every element must be a ResourceEntry, because getItem casts to that type.
   */
  private Vector  items;

  ResourceAdapter( final ResourceDB resources, Context thecontext, Vector entries )
  {
    context = thecontext;
    items = entries;
  }

  @Override
  public final int getCount()
  {
    return items.size();
  }

  @Override
  public final Object getItem( final int index )
  {
    ResourceEntry entry = (ResourceEntry)items.get( index );
    // The fields are joined with pipes, e.g. id 20001, type TXT, version 3, extra a gives
    // "20001|TXT|3|a".
    return entry.getId() + "|" + entry.getType() + "|" + entry.getVersion() + "|" + entry.getExtra();
  }

  @Override
  public final long getItemId( final int index )
  {
    return index;
  }

  @Override
  public final View getView( final int index, View convertView, final ViewGroup parent )
  {
    TextView text = null;
    if( convertView == null )
    {
      // A new view is styled once; a recycled view keeps its styling and only its text is
      // replaced.
      convertView = text = new TextView( context );
      text.setTextColor( Color.BLACK );
      text.setTextSize( 14f );
      convertView.setPadding( 5, 5, 5, 5 );
    }
    else
      text = (TextView)convertView;
    text.setText( (String)getItem( index ) );
    return convertView;
  }
}
