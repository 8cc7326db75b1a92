package com.fenvedex.app.ui.incall;

/**
 * Takes the actions of the in-call controls: 0 unlocks the screen, 1 hangs up.
 */
public interface InCallKeyListener {
    /**
     * ScreenLocker passes 0 for a right swipe and 1 for a left swipe.
     */
    void onKeyAction(int action);
}
