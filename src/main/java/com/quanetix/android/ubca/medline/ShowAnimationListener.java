package com.quanetix.android.ubca.medline;

import android.view.View;
import android.view.animation.Animation;

// listener object to fire on the start of the animation showing the Panel ActionBar
final class ShowAnimationListener implements Animation.AnimationListener {    
    // controller with ActionBar
    private FavoritesPanel controller;
    
    /**
     * The controller's actionBar must exist before the show animation starts.
     */
    ShowAnimationListener(FavoritesPanel controller) {
        // just init our controller
        this.controller = controller;
    }
    
    // on animation start, unhide the ActionBar
    @Override
    public void onAnimationStart(Animation animation) {
        // unhide the action bar!
        controller.actionBar.setVisibility( View.VISIBLE );
    }
    
    // on animation end, do nothing
    @Override
    public void onAnimationEnd(Animation animation) {
        
    }
    
    // on animation repeat, do nothing
    @Override
    public void onAnimationRepeat(Animation animation) {
    
    }
}
