/*
 * Handles the reply to an in-app action fetch. An arg1 of 1 or 2 shows a notice dialog on the
 * client's activity. Any other value scans the reply's ACTION_LIST for the first action of type
 * purchase, stores it in the shared bundle and posts the bundle to the navigation handler when one
 * is registered.
 */
package com.quanetix.android.ubca.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.billing.InAppActionType;
import com.quanetix.android.ubca.view.BundleKey;

import java.util.ArrayList;

/** Sends the first available purchase action to the navigation handler. */
final class PurchaseActionHandler implements Handler.Callback {
	private RecordViewClient client;
	private Bundle bundle;

	PurchaseActionHandler(RecordViewClient endClient, Bundle endBundle) {
		client = endClient;
		bundle = endBundle;
	}

	public final boolean handleMessage(Message m) {
		Bundle reply = m.getData();
		// arg1 carries the error code; 1 and 2 select different notice strings, and every other
		// value, including 0, is treated as success.
		int error = m.arg1;
		if (error == 1) {
			UBActivity.showNoticeDialog(
					client.activity,
					client.activity
							.getString(R.string.no_actions_message_unbound),
					null);
		} else if (error == 2) {
			UBActivity.showNoticeDialog(client.activity,
					client.activity.getString(R.string.no_actions_message_google),
					null);
		} else {

			// take the first "purchase" action and send it to the buy page
			@SuppressWarnings("unchecked")
			final ArrayList<InAppAction> actionsList = reply
					.getParcelableArrayList("ACTION_LIST");

			if ((actionsList != null) && (actionsList.size() > 0)) {
				for (final InAppAction action : actionsList) {
					if (action.getType() == InAppActionType.purchase) {
						bundle.putParcelable(BundleKey.BUY_ACTION.name(),
								action);
						Message message;
						Handler h = (Handler) client.handlers
								.get(RecordMessage.navigation);
						if (h != null) {
							message = new Message();
							message.setData(bundle);
							h.sendMessage(message);
						}
						// Stops at the first purchase action, so later ones are ignored even when
						// no navigation handler is registered.
						break;
					}
				}

			}

		}

		return false;
	}
}
