package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubca.UBActivity;

/**
 * Flips the panel between 'favorites' and 'history'.
 */
final class PanelFlipCallback implements Handler.Callback
{
    private FavsHistoryPanel panel;
    private UBActivity activity;

    /**
     * Constructor which sets up panel and activity references.
     * @param panel The favorites/history panel.
     * @param activity The UB Activity.
     */
    PanelFlipCallback( FavsHistoryPanel panel, UBActivity activity )
    {
        this.panel = panel;
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage( Message msg )
    {
        UBActivity ubActivity = activity;
        FavsHistoryPanel panel1 = panel;
        // Only arg1 == 2 selects history; any other value, including the default 0, shows
        // favorites.
        switch( msg.arg1 )
        {
            // 2 shows the history page; anything else the favorites page.
            case 2:
                panel1.showNext( ubActivity );
    		    break;
            default:
                panel1.showPrevious( ubActivity );
    		    break;
        }
        // false lets the Handler also run its own handleMessage.
        return false;
    }

}
