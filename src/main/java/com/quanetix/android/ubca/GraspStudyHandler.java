/*
 * Starts GraspStudyActivity for a result when msg.obj holds a Deck, passing the deck id and the
 * index activity's current category as extras; a message without a deck is ignored and still
 * returns false.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.flashcard.Deck;

final class GraspStudyHandler implements Handler.Callback
{
	private IndexActivity activity = null;
	
	GraspStudyHandler( IndexActivity a_activity )
	{
		activity = a_activity;
	}
	
	public final boolean handleMessage( Message msg )
	{
		Deck deck = (Deck)msg.obj;
		if( deck != null )
		{
			final Intent intent = new Intent();
			intent.setClass( activity, GraspStudyActivity.class );
			intent.putExtra( ExtraKey.deck_id.name(),
					deck.getId() );
			intent.putExtra( ExtraKey.category.name(),
					activity.category );
			activity.startActivityForResult( intent, 0 );
		}
		
		return( false );
	}

}
