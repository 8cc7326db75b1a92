package com.fenvedex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.fenvedex.app.ui.incall.SpeakerListener;

/**
 * Follows the proximity sensor while the call screen shows: the activity (a SpeakerListener) is
 * told when the phone comes near the ear or goes away, and with screenOff the screen goes dark
 * near the ear.
 */
public class ScreenController implements SensorEventListener {
    private final SpeakerListener listener;
    private final SensorManager sensorManager;
    private final Sensor proximity;
    private final PowerManager.WakeLock screenOffLock;
    private boolean near;

    public ScreenController(Activity activity, boolean screenOff) {
        // The activity must implement SpeakerListener, or this cast throws ClassCastException.
        listener = (SpeakerListener) activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The wake lock is created only when screenOff is true. It turns the screen off near the
        // ear.
        screenOffLock = screenOff
                ? powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fenvedex:proximity")
                : null;
    }

    public void resume() {
        // Not every phone has a proximity sensor
        if (proximity != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            if (screenOffLock != null) {
                // Acquired only when a sensor exists. This is why pause checks isHeld.
                screenOffLock.acquire();
            }
        }
    }

    public void pause() {
        // Unregistering is fine even if resume never registered the listener.
        sensorManager.unregisterListener(this);
        if (screenOffLock != null && screenOffLock.isHeld()) {
            screenOffLock.release();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Near is under 5 cm, or under the range of a sensor that only tells near from far
        boolean isNear = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
        // near starts false, so a first reading of far tells the listener nothing.
        if (isNear != near) {
            near = isNear;
            listener.onSpeakerToggle(near);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
