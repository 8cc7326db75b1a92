package com.fenvedex.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvedex.app.ui.incall.InCallKeyListener;

/**
 * Overlay that covers the call screen while locked. It takes every touch; a swipe to the right
 * unlocks and a swipe to the left hangs up, each only when the LeftRightListener allows it.
 */
public class ScreenLocker extends TextView {
    private Activity activity;
    private LeftRightListener leftRightListener;
    private InCallKeyListener keyListener;
    private float downX;

    public ScreenLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnLeftRightListener(LeftRightListener listener) {
        leftRightListener = listener;
    }

    public void setInCallKeyListener(InCallKeyListener listener) {
        keyListener = listener;
    }

    /**
     * While locked the window is full screen, so a cheek cannot pull the status bar down.
     */
    public void show() {
        setVisibility(VISIBLE);
        // setActivity must be called before show or hide.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hide() {
        setVisibility(GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded per gesture. Moves between down and up are ignored.
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && leftRightListener.canSwipe()) {
            float dx = event.getX() - downX;
            // A swipe counts when it crosses a third of the locker: right unlocks, left hangs up
            if (Math.abs(dx) > getWidth() / 3) {
                // A positive dx (rightward) gives 0, unlock. A negative dx gives 1, hang up.
                keyListener.onKeyAction(dx > 0 ? 0 : 1);
            }
        }
        // Consuming every event keeps touches from reaching the call screen below, and consuming
        // the down event is what lets the up event arrive here.
        return true;
    }
}
