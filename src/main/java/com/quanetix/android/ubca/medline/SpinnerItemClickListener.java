/*
 * Handles a tap in the dropdown dialog. It copies the picked value, name, index and label into the
 * field, posts the index to the optional handler, and closes the dialog.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
	private SpinnerOpenListener owner;
	private Dialog dialog;
	
	SpinnerItemClickListener( SpinnerOpenListener owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	final public void onItemClick( AdapterView listView, View view, int which, long id) {
		owner.spinner.selectedValue = (String) owner.spinner.values.get( which);
		// Without a names list every pick gets the same emptyName.
		owner.spinner.name = ( owner.spinner.names == null) ? owner.spinner.emptyName : (String) owner.spinner.names.get( which); 
		owner.spinner.selectedIndex = which;
		((TextView) owner.spinner.getView().findViewById( R.id.selection_tv)).setText( (CharSequence) owner.labels.get( which));
		// handler may be null, and then no message is sent.
		if ( owner.handler != null) {
			Message msg = new Message();
			// The receiver gets the picked position in arg1.
			msg.arg1 = which;
			owner.handler.sendMessage( msg);
		}
		dialog.dismiss();
	}
}
