package com.quanetix.android.ubca.medline;

import android.view.View;
import android.view.animation.Animation;

// listener object to fire on animation (hiding Panel ActionBar) completion
final class HideAnimationListener implements Animation.AnimationListener {    
    // controller with ActionBar
    private FavoritesPanel controller;
    
    /**
     * The controller's actionBar must exist before the hide animation ends; hiding uses GONE, so
     * the bar takes no layout space afterwards.
     */
    HideAnimationListener(FavoritesPanel controller) {
        // just init our controller
        this.controller = controller;
    }
    
    // on animation start, do nothing
    @Override
    public void onAnimationStart(Animation animation) {
    
    }
    
    // on animation end, hide the ActionBar
    @Override
    public void onAnimationEnd(Animation animation) {
        
        // hide the ActionBar
        controller.actionBar.setVisibility( View.GONE );
    }
    
    // on animation repeat, do nothing
    @Override
    public void onAnimationRepeat(Animation animation) {
    
    }
}
