package com.fenvedex.app.ui.incall;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays a short local tone when a key of the call keypad is pressed.
 */
public class DialFeedback {
    /**
     * The volume is 80 on ToneGenerator's 0–100 scale, played on the DTMF stream.
     */
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    /**
     * @param tone a ToneGenerator tone, e.g. 1 for the DTMF tone of key 1
     */
    public void giveFeedback(int tone) {
        // Each tone lasts 150 ms.
        toneGenerator.startTone(tone, 150);
    }
}
