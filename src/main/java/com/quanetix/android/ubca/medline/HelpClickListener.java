package com.quanetix.android.ubca.medline;

import android.view.View;
import android.widget.RadioGroup;

// click listener for the help button: clears the graph selection
// and loads the help URL
final class HelpClickListener implements View.OnClickListener {
    // store parent (outer) object here
    private ArticleJsonHandler parent;
    
    // store needed objects
    private RadioGroup group;
    /**
     * The last entry is always the help URL, and the graph URLs come before it in button order.
     */
    private String[] urls;
    
    // constructor
    HelpClickListener( final ArticleJsonHandler parent,
                       final RadioGroup group,
                       final String[] urls ) {
        
        // store inputs
        this.parent = parent;
        // The group is cleared on click so that no graph tab stays highlighted while help is
        // shown.
        this.group = group;
        // This shares the array that ArticleJsonHandler filled; the help URL sits at urls.length -
        // 1.
        this.urls = urls;
    }
    
    // on click, using the helpUrl extracted from the JSON result
    @Override
    public void onClick(final View v) {
        
        // clear 'em
        this.group.clearCheck();
        
        // now push help URL (the last entry) to webView
        this.parent.owner.webView.loadUrl( this.urls[(this.urls.length - 1)] );
    }
}
