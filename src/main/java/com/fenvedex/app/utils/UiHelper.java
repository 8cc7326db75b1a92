package com.fenvedex.app.utils;

import android.app.Activity;
import android.media.AudioManager;

public class UiHelper {

    /**
     * Sets up the call screen: its volume keys steer the voice call stream.
     */
    public static void init(Activity activity) {
        // This applies only while the activity is in the foreground.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }
}
