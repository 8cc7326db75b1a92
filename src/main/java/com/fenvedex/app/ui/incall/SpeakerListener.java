package com.fenvedex.app.ui.incall;

/**
 * Told when the phone comes near the ear (true) or goes away from it (false).
 */
public interface SpeakerListener {
    /**
     * Called only when the state changes, not for every sensor reading.
     */
    void onSpeakerToggle(boolean on);
}
