package com.quanetix.android.ubca.view;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

/**
 * Sends the item at this row to the switcher's handler when it is activated with a key.
 */
final class CategoryKeyListener implements View.OnKeyListener 
{
	private CatListPageSwitcher switcher;
	private int position;
	
	CategoryKeyListener(CatListPageSwitcher switcher, int position) {
		this.switcher = switcher;
		this.position = position;
	}
	
	public final boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean b = false;
		
		// Only process input if we're NOT in touch mode.
		if(!v.isInTouchMode())
		{
			// ENTER and DPAD_CENTER count only on ACTION_DOWN, so one press sends one message.
			if(
				event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
			)
			{
				Message m = new Message();
				Object selectedObj = switcher.adapter.getItem(position);			
				m.obj = selectedObj;
				switcher.handler.sendMessage(m);
				b = true;
			}
		}
		return b;
	}
}
