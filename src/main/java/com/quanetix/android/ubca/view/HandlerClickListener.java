/*
 * Sends an empty message with what 0 to the handler on each click; the header argument is not
 * stored.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.view.View;

final class HandlerClickListener implements View.OnClickListener {
  private Handler handler;
  
  HandlerClickListener(FavsHistoryHeader fhHeader, Handler h) {
    handler = h;
  }
  
  @Override
  public final void onClick(View v) {
    handler.sendEmptyMessage(0);
  }
  
}
