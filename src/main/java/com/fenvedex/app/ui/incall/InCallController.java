package com.fenvedex.app.ui.incall;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenvedex.app.widgets.LeftRightListener;
import com.fenvedex.app.widgets.ScreenLocker;

/**
 * Locks the call screen a while after the last action, when the activity allows a swipe, and
 * hands the locker's swipes to the key listener as onKeyAction(0) (unlock) or onKeyAction(1)
 * (hang up).
 */
public class InCallController {
    /**
     * The screen locks 10 seconds after the last action.
     */
    private static final long LOCK_DELAY = 10000;

    private final LeftRightListener activity;
    private final ScreenLocker locker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean tracking;

    private final Runnable lockTask = new Runnable() {
        public void run() {
            // canSwipe is checked when the timer fires, not when it is set, so a change in the
            // meantime prevents the lock.
            if (activity.canSwipe()) {
                locker.show();
            }
        }
    };

    public InCallController(LeftRightListener activity, InCallKeyListener keyListener, ScreenLocker locker) {
        this.activity = activity;
        this.locker = locker;
        locker.setInCallKeyListener(keyListener);
    }

    public void startTracking() {
        tracking = true;
        restartTimer();
    }

    public void stopTracking() {
        tracking = false;
        handler.removeCallbacks(lockTask);
    }

    /**
     * Hides the locker; callers pass 0 (no flags).
     */
    public void release(int flags) {
        locker.hide();
    }

    public void restartTimer() {
        // Removing first keeps at most one lock task pending. After stopTracking this only
        // cancels.
        handler.removeCallbacks(lockTask);
        if (tracking) {
            handler.postDelayed(lockTask, LOCK_DELAY);
        }
    }

    /**
     * Called when the calls or the media change: a locker the activity no longer allows goes away.
     */
    public void refresh() {
        if (!activity.canSwipe()) {
            release(0);
        } else if (locker.getVisibility() != View.VISIBLE) {
            restartTimer();
        }
    }
}
