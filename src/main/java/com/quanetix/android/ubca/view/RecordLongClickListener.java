package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.record.RecordEntry;
import com.quanetix.android.ubca.record.RecordListAdapter;

/**
 * This class handles responding to long clicks on individual items inside
 * of the ListView.
 */
final class RecordLongClickListener implements AdapterView.OnItemLongClickListener {
	
	/** A reference to the ClearHistoryLayout holding the ListView. */
	private ClearHistoryLayout owner;
	
	RecordLongClickListener(ClearHistoryLayout owner)
	{
		this.owner = owner;
	}
	
	/**
	 * This method retrieves the clicked favorites Entry, and passes it
	 * off to the client.
	 * 
	 * @param parent the parent View containing all of the items in
	 * the ListView
	 * @param v the clicked item
	 * @param position the position of the clicked item in the
	 * ListView
	 * @param row the row id of the clicked item in the ListView
	 * 
	 * @return true when the entry was passed on, so that lifting the finger
	 * does not also open the item
	 */
	public boolean onItemLongClick(AdapterView parent, View v, int position,
		long row)
	{
		// If there is a listener, retrieve the Entry that is associated
		// with the clicked item, and send it to the client via a Message.
		Handler h = (Handler) owner.handlers.get(PanelAction.fav_popup_dialog);
		// Without a fav_popup_dialog handler, the long click does nothing and is not consumed.
		if(h != null)
		{
			// Assumes that the list is backed by a RecordListAdapter; any other adapter throws
			// ClassCastException.
			RecordListAdapter adapter = (RecordListAdapter) parent.getAdapter();
			RecordEntry entry = (RecordEntry) adapter.getItem(position);
			Message m = new Message();
			m.obj = entry;
			h.sendMessage(m);
			return true;
		}
		return false;
	}

}
