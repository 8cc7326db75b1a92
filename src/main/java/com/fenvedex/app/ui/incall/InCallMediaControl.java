/*
 * Binds to SipService on create and unbinds on destroy. When the connection comes up it reads the
 * service's MediaState once and writes microphone, speaker and Bluetooth lines into a text view.
 * The two volume buttons ask the service to raise or lower the volume by one step, showing the
 * system volume panel.
 */
package com.fenvedex.app.ui.incall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.api.ISipService;
import com.fenvedex.app.api.MediaState;
import com.fenvedex.app.api.SipServiceStub;
import com.fenvedex.app.service.SipService;
import com.fenvedex.app.utils.AppLog;

/**
 * The media screen of a call: the audio routing the service reports, and the call volume.
 */
public class InCallMediaControl extends Activity implements ServiceConnection, View.OnClickListener {
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private ISipService sipService;
    private TextView mediaStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_call_media_control);
        mediaStatus = (TextView) findViewById(R.id.media_status);
        findViewById(R.id.media_volume_down).setOnClickListener(this);
        findViewById(R.id.media_volume_up).setOnClickListener(this);
        bindService(new Intent(this, SipService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // asInterface turns the raw binder into the ISipService proxy used for the remote calls
        // below.
        sipService = SipServiceStub.asInterface(binder);
        showMediaState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        sipService = null;
    }

    @Override
    public void onClick(View v) {
        // Until the service is bound there is nothing to steer
        if (sipService == null) {
            return;
        }
        // Only the two volume views have this listener, so anything but volume-up is treated as
        // down.
        int direction = v.getId() == R.id.media_volume_up ? 1 : -1;
        try {
            // No call given: the service steers the voice call stream
            sipService.adjustVolume(null, direction, AudioManager.FLAG_SHOW_UI);
        } catch (RemoteException e) {
            AppLog.exception("InCallMediaControl", "Can't adjust volume", e);
        }
    }

    private void showMediaState() {
        try {
            MediaState state = sipService.getCurrentMediaState();
            // Example: muted microphone, speaker on, no SCO gives "Microphone: muted", "Speaker:
            // on", "Bluetooth: off" on three lines.
            mediaStatus.setText("Microphone: " + (state.isMicrophoneMute ? "muted" : "on")
                    + "\nSpeaker: " + (state.isSpeakerphoneOn ? "on" : "off")
                    + "\nBluetooth: " + (state.isBluetoothScoOn ? "on" : "off"));
        } catch (RemoteException e) {
            AppLog.exception("InCallMediaControl", "Can't get the media state", e);
        }
    }
}
