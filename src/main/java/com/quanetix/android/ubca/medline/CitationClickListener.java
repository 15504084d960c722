/*
 * Handles a tap on a saved Medline item: it sends the item to the handler, setting arg1 to 2 when
 * the item is a saved search, then dismisses the dialog the list sits in.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.adapter.ListAdapterBase;

final class CitationClickListener implements AdapterView.OnItemClickListener {
	private ListAdapterBase adapter;
	private Handler handler; 
	private Dialog dialog;
	
	CitationClickListener(MedlineSearchView searchView, ListAdapterBase adapter, Handler handler, Dialog dialog) {
		this.adapter = adapter;
		this.handler = handler;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// indicate selected Medline item
		Message msg = new Message();
		
		MedlineDBSavable item = (MedlineDBSavable) this.adapter.getItem(position);
		
		// arg1 stays at its default 0 for other types, so the receiver can tell searches apart.
		if (item.getType() == SavableType.search)
			msg.arg1 = 2;
		msg.obj = item;
		this.handler.sendMessage(msg);
		
		dialog.dismiss();
	}
	
}
