package com.quanetix.android.ubca.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listens for a panel swipe.
 */
final class PanelSwipeListener extends GestureDetector.SimpleOnGestureListener
{
    private FavsHistoryPanel panel;
    private boolean startOnFavorites;
    /**
     * Largest vertical travel still counted as a horizontal swipe.
     */
    private int maxVerticalDelta;
    private int minDistance;
    private int minVelocity;

    /**
     * Constructor.
     * 
     * @param panel The favorites/history panel.
     * @param maxVerticalDelta Max allowed vertical distance a swipe is.  A
     *            swipe with greater y delta is not considered a swipe.
     * @param startOnFavorites Did the swipe start on the favorites view?
     * @param minDistance Minimum x distance for swipe, else not a swipe.
     * @param minVelocity Minimum velocity that for swipe, else not a swipe.
     */
    PanelSwipeListener( FavsHistoryPanel panel, int maxVerticalDelta, boolean startOnFavorites, int minDistance, int minVelocity )
    {
        this.panel = panel;
        this.maxVerticalDelta = maxVerticalDelta;
        this.startOnFavorites = startOnFavorites;
        this.minDistance = minDistance;
        this.minVelocity = minVelocity;
    }

    @Override
    public final boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {		                       		
       try
       {
            // Each list accepts only one direction: favorites leftward, history rightward.
            if (Math.abs(e1.getY() - e2.getY()) > maxVerticalDelta)
            {
                // Too much vertical movement: not a swipe.
            } else if (startOnFavorites && 
                    e1.getX() - e2.getX() > minDistance
                    && Math.abs(velocityX) > minVelocity)
            {
                // Right to left: show history.
                panel.headerController.selectHistory();
                // Clearing the flag stops the lift-off from also counting as a history item click.
                panel.swiping = false;
            } else if (!startOnFavorites && 
                    e2.getX() - e1.getX() > minDistance
                    && Math.abs(velocityX) > minVelocity)
            {
                // Left to right: show favorites.
                panel.headerController.selectFavs();
                panel.swiping = false;
            }
        } catch (Exception e)
        {
        }
        // Always reports the fling consumed, even when no page change happened or an exception was
        // swallowed.
        return true;

    }
}
