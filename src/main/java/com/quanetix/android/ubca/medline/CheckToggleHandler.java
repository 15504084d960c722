package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

// handles messages sent from adapter to report checkbox clicks on the entries
// in the ListView
final class CheckToggleHandler implements Handler.Callback {
    // parent controller whose adapter holds the items
    private FavoritesPanel controller;
          
    // activity whose toolbar needs rebuilding!
    private UBActivity activity;
      
    // constructor
    CheckToggleHandler( FavoritesPanel controller,
                        UBActivity activity ) {
      
      // init our controller & activity
      this.controller = controller;
      // The activity is passed back to rebuildToolbar on every checkbox click.
      this.activity = activity;
    }
      
    // method to handle the message (from list item checkbox click)
    @Override
    public boolean handleMessage(Message msg) {
        
        // get the index of the Item clicked
        int itemIndex = msg.arg1;
    
        // clear, rebuild the toolbar
        controller.showPanel( activity );
        
        // flip the checked state of the item in the adapter
        controller.adapter.setItemChecked(
          itemIndex,
          !controller.adapter.isItemChecked( itemIndex )
        );
        
        // done here
        return false;
    }
}
