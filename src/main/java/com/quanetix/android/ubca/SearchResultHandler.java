/*
 * Always dismisses the search dialog; when msg.obj holds a WordEntry, turns its URL into a Record,
 * with the category found by the entry's dictionary id, reposts that record to uiHandler and hides
 * the soft keyboard over the search field.
 */
package com.quanetix.android.ubca;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.view.BundleKey;

final class SearchResultHandler implements Handler.Callback
{
	private IndexAndRecActivity activity = null;
	
	SearchResultHandler( IndexAndRecActivity act )
	{
		activity = act;
	}
	
	public final boolean handleMessage( Message msg )
	{
		// Clean up search dialog
		activity.dismissDialog( DialogId.search.ordinal() );
		
		WordEntry wordEntry = (WordEntry)msg.obj;
		if( wordEntry != null )
		{
			Record record =
				Record.createFromString
				(
					activity,
					wordEntry.getUrl(),
					CategoriesDatabase.getInstance( activity ).
					findByCode( wordEntry.getDictionaryId() ),
					null
				);
			Bundle bundle = new Bundle();
			bundle.putBoolean
			(
				BundleKey.SEARCH_LINK.name(),
				true
			);
			// A new Message is needed because msg is still being dispatched and the looper
			// recycles it once this returns; SEARCH_LINK set to true lets uiHandler tell this
			// record from others it receives.
			Message retMessage = new Message();
			retMessage.obj = record;
			retMessage.setData( bundle );
			activity.uiHandler.sendMessage( retMessage );
			
			InputMethodManager
				imm = (InputMethodManager)activity.getSystemService
				(
						Context.INPUT_METHOD_SERVICE
				);
			if( imm != null )
			{
				imm.hideSoftInputFromWindow
				(
					activity.searchField.getWindowToken(),
					0
				);
			}
		}
		
		return( false );
	}
}
