package com.fenvedex.app.widgets;

/**
 * Says whether the screen locker may take a swipe now.
 */
public interface LeftRightListener {
    /**
     * Asked when the lock timer fires, on changes to the calls or media, and at each touch
     * release.
     */
    boolean canSwipe();
}
