/*
 * Carries out a favorite removal posted as a Handler message whose obj is a RecordEntry, or null
 * for a clear-all request. A record in the entry is removed from the record view, a savable on its
 * own is deleted from MedlineDatabase by its type and key, and no entry at all clears every
 * favorite. Before any of that, the favorite button gets its off image when the change can touch
 * the record on screen.
 */
package com.quanetix.android.ubca;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.MedlineDatabase;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.RecordEntry;

final class FavoriteStateHandler implements Handler.Callback
{
	private IndexAndRecActivity activity = null;
	
	FavoriteStateHandler( IndexAndRecActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		RecordEntry entry = (RecordEntry)msg.obj;
      	// The clear-favorites confirmation sends no entry; that counts as neither record nor savable.
      	Record record = entry == null ? null : entry.getRecord();
      	MedlineDBSavable savable = entry == null ? null : entry.getSavable();
		
		// Only update the record icon if it is being removed OR it is the current record
		Record currentRecord = activity.recordView.getCurrentRecord();
		// Example: deleting a savable leaves record null, so the button turns off; removing record
		// B while record A is shown leaves the button as it is.
		if( record == null || ( currentRecord != null && currentRecord.isSameAs( record )) )
		{
			Button favB =
				(Button)activity.recordView.findFavoriteButton( R.id.favorite_b );
			favB.setBackgroundResource( R.drawable.btn_states_favorite_tab_off );
		}
		
		if( record != null )
		{
			activity.recordView.removeFavorite( record );
		}
		else
		{
			if( savable != null )
			{
				MedlineDatabase
					db = MedlineDatabase.getInstance( activity.getBaseContext() );
				db.delete
				(
					savable.getType(),
					savable.getKey(),
					true
				);
			}
			else
			{
				activity.recordView.clearFavorites();
			}
		}
		
		return( false );
	}

}
