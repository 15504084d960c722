package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

// handles item-click messages from the adapter and forwards
// the clicked item to the reply handler
final class ItemMessageHandler implements Handler.Callback {
    // parent controller whose adapter holds the items
    private FavoritesPanel controller;
          
    // handler to send messages to!
    private Handler replyHandler;
      
    // constructor
    ItemMessageHandler( FavoritesPanel controller,
                        Handler replyHandler ) {
      
      // init our controller & reply handler (the handler that wants the message)
      this.controller = controller;
      // The reply handler receives one Message per item click, with the adapter item in obj.
      this.replyHandler = replyHandler;
    }
      
    // method to handle the message (from list item click)
    @Override
    public boolean handleMessage(Message msg) {
        
        // get the index of the Item clicked
        int itemIndex = msg.arg1;
        
        // get the item out of our ListView adapter
        MedlineDBSavable item = (MedlineDBSavable)controller.adapter.getItem(itemIndex);
      
        // create a Message for the reply handler
        Message outMsg = new Message();
        
        // pass the Item through as an object
        outMsg.obj = item;
        
        // send the message to the reply handler
        replyHandler.sendMessage(outMsg);
      
        // Called after the reply has been queued, so it runs before the reply handler gets the
        // item.
        controller.adapter.doNothing();
        
        // done here
        return false;
    }
}
