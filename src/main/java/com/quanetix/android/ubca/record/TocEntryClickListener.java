/*
 * Toggles the expanded TOC entry: clicking the open entry collapses it, and clicking any other
 * entry opens that one instead.
 */
package com.quanetix.android.ubca.record;

import android.view.View;

/**
 * Listener that is triggered upon clicking on a TOC entry
 *
 */
final class TocEntryClickListener implements View.OnClickListener {
    
    private TocAdapter adapter;
    
    private boolean expanded = false;
    private int pos = -1;
    
    public TocEntryClickListener(TocAdapter a, boolean expanded, int pos) {
        this.adapter = a;
        this.expanded = expanded;
        this.pos = pos;
    }
    
    @Override
    public final void onClick(View v) {
        // The value -1 matches no row, so getView then hides every citation body.
        this.adapter.journal.currentIndex = this.expanded ? -1 : this.pos; 
        this.adapter.notifyDataSetChanged();
    }

}
