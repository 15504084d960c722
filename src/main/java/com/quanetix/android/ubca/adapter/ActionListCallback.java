/*
 * Copies the in-app action list from a message's data bundle onto the owning NodeListAdapter, then
 * invalidates that adapter so its rows are rebuilt.
 */
package com.quanetix.android.ubca.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class ActionListCallback
implements Handler.Callback
{
	private NodeListAdapter		owner;

	ActionListCallback(NodeListAdapter owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(Message msg)
	{
		Bundle		b = msg.getData();

		if (b != null)
		{
			owner.actions = b.getParcelableArrayList("ACTION_LIST");
		}

		else
		{
			// A message with no bundle clears the actions instead of leaving the old ones in
			// place.
			owner.actions = new ArrayList();
		}

		owner.notifyDataSetInvalidated();

		return(false);
	}
}
