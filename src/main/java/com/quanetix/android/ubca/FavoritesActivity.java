/*
 * Shows a white full-screen list of favorites or history records, drawn by ClearHistoryLayout. A
 * map from PanelAction to Handler routes each panel action to a callback. onCreate reads the list
 * type from the intent, builds the layout, adds the handlers that need the layout, refreshes it
 * and starts an async favorites sync. onStart refreshes again with a null type. onResume and
 * onPause install and remove a GCM sync handler, but only when the flags resource enables it. The
 * static factories build the same kinds of handlers for other screens.
 */
package com.quanetix.android.ubca;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.gcm.GcmRegistration;
import com.quanetix.android.ubca.sync.FavoritesSync;
import com.quanetix.android.ubca.view.ClearHistoryLayout;
import com.quanetix.android.ubca.view.PanelAction;
import com.quanetix.android.ubca.view.PanelListType;

import java.util.HashMap;
import java.util.Map;

public class FavoritesActivity extends UBActivity {
    ClearHistoryLayout favoritesView;

    public static Handler createHandler(final UBActivity context, ClearHistoryLayout favView) {
        Handler.Callback handler;

        handler = new FavoriteRemoveHandler(context, favView);

        return new Handler(handler);
    }

    public static Handler createHandlerWithTarget(final UBActivity context, ClearHistoryLayout favView, Handler deleteHandler) {
        
        Handler.Callback deletehandler = new FavoritesClearHandler(context, favView, deleteHandler);
        
        return new Handler(deletehandler);
    }
    
    /**
     * Wraps a HistoryClearHandler for the given context and view, passing null as its third
     * argument.
     */
    public static Handler createClearHandler(final UBActivity context, final ClearHistoryLayout favView, Handler dbh) {
        
        Handler.Callback deletehandler = new HistoryClearHandler(context, favView, null);
        
        return new Handler(deletehandler);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        favoritesView.updateHeaderWidth(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // A missing key makes getInt return 0, which selects the first PanelListType constant.
        // Missing extras (NullPointerException) or an index past the last constant leave type
        // null, and refresh then gets null.
        int res = 0;
        PanelListType type = null;
        try {
            Bundle extras = getIntent().getExtras();
            res = extras.getInt(ExtraKey.favorites_or_history.name());
            type = PanelListType.values()[res];
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (NullPointerException e) {
        }
        RelativeLayout fl = new RelativeLayout(this);
        fl.setBackgroundColor(Color.WHITE);
        
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(fl);
        
        HashMap<PanelAction, Handler> actionMap = new HashMap<PanelAction, Handler>();
        actionMap.put(PanelAction.rec_click, new Handler(new FavoritesRecordHandler(this)));
        actionMap.put(PanelAction.medline_click, new Handler(new FavoritesLinkHandler(this, this)));
        
        favoritesView = new ClearHistoryLayout(this, fl, actionMap);
        
        // These three handlers take favoritesView, so they can only be created once the layout
        // exists.
        actionMap.put(PanelAction.fav_popup_dialog, new Handler(new FavoriteRemoveHandler(this, favoritesView)));
        actionMap.put(PanelAction.clear_favs, new Handler(new FavoritesClearHandler(this, favoritesView, null)));
        actionMap.put(PanelAction.clear_history, new Handler(new HistoryClearHandler(this, favoritesView, null)));
        
        favoritesView.refresh(this, type);
        
        // The Handler is bound to the main thread's looper, so FavoritesActivityCallback receives
        // the sync result on the UI thread.
        FavoritesSync.getInstance(this).syncAsync(new Handler(new FavoritesActivityCallback(this)));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        String[] flags = this.getString(R.string.flags).split("\\|");
        // Only when the eighth pipe-separated entry of the flags string is "gcm" does GCM get a
        // handler; onPause checks the same entry before clearing it.
        if (flags[7].equals("gcm")) {
            GcmRegistration.clearHandler();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String[] flags = this.getString(R.string.flags).split("\\|");
        if (flags[7].equals("gcm")) {
            GcmRegistration.setHandler(new Handler(new FavoritesSyncHandler(this)));
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (favoritesView != null) {
            // Runs on every start, including the first one straight after onCreate's own refresh.
            favoritesView.refresh(this, null);
        }
    }
}
