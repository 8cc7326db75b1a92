/*
 * Runs the in-call screen: it binds to SipService, builds the call buttons and a twelve-key DTMF
 * pad, and turns button, key and lock-screen events into ISipService calls. The calls it knows
 * about live in sessions, which start from the launching intent's "call_info" extra, and
 * findActiveSession picks one of them through preferSession whenever an action needs a target.
 * performCallAction dispatches numeric action codes. Hang-up goes through quitCall, which either
 * finishes at once or shows the grid and schedules QuitActivityTask on quitTimer. onStart takes
 * the keyguard and wake locks, onStop re-enables the keyguard, and onDestroy cancels the timer,
 * releases the wake lock, unbinds and unregisters.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvedex.app.R;
import com.fenvedex.app.api.ISipService;
import com.fenvedex.app.api.MediaState;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.pjsip.PjsipSettings;
import com.fenvedex.app.service.SipService;
import com.fenvedex.app.ui.incall.DialFeedback;
import com.fenvedex.app.ui.incall.InCallCard;
import com.fenvedex.app.ui.incall.InCallController;
import com.fenvedex.app.ui.incall.InCallInfoGrid;
import com.fenvedex.app.ui.incall.InCallKeyListener;
import com.fenvedex.app.ui.incall.InCallMediaControl;
import com.fenvedex.app.ui.incall.SpeakerListener;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.AppPreferences;
import com.fenvedex.app.utils.ScreenController;
import com.fenvedex.app.utils.UiHelper;
import com.fenvedex.app.widgets.LeftRightListener;
import com.fenvedex.app.widgets.ScreenLocker;

import java.io.FileOutputStream;
import java.util.Timer;

/**
 * Acts as its own key, speaker and swipe listener: onCreate hands this instance to
 * InCallController and to the ScreenLocker overlay, which call back into onKeyAction,
 * onSpeakerToggle and canSwipe.
 */
public class InCallActivity22 extends Activity implements InCallKeyListener,SpeakerListener, LeftRightListener{
	
	ToggleButton settingsButton;
    ImageView contactPhoto;
    /**
     * These toggle buttons are static, so each onCreate overwrites them and they always point at
     * the views of the most recently created instance.
     */
    public static ToggleButton speakerButton;
    public static ToggleButton muteButton;
    public static ToggleButton keypadButton;
    public static ToggleButton bluetoothButton;
    ImageButton endButton;
    Button dialpadButton;
    
    
    /**
     * Static like the toggles above, so onCreate reassigns them from the layout each time an
     * instance is created.
     */
    public static TextView callStatus;
    public static TextView callNumber;
    public static Chronometer elapsedTime;
    public static TextView signalStrength;
    
    InCallInfoGrid callsGrid;

    private AlertDialog dialog;
    
    
    /**
     * Adapter for the incoming / active / held calls display.
     */
    CallSessionAdapter sessionAdapter;
    /**
     * Each service call in this class checks this for null first, and onDestroy sets it back to
     * null after unbinding.
     */
    ISipService sipService;
    SipCallSession currentSession;
    MediaState mediaState;
    InCallController inCallController;
    NotificationManager notificationManager;
    LinearLayout speakerVolumeLayout;
    LinearLayout dtmfLayout;
    Button hideKeypadButton;
    DialFeedback dialFeedback = new DialFeedback();
    
    ScreenController screenController;
    
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    
    /*
     * Call sessions shown by this activity, guarded by sessionLock.
     */
    Object sessionLock = new Object();
    /**
     * Stays null when the intent had no "call_info" extra; every loop over it here checks for null
     * first.
     */
    SipCallSession[] sessions = null;
    /**
     * Loaded from the "auto_detect_speaker" preference in onCreate; it gates onSpeakerToggle and
     * relaxes the speaker check in canSwipe.
     */
    private boolean autoDetectSpeaker = false;


	AppPreferences prefs;
    
    
    /**
     * Created in onCreate only if still null, and cancelled and nulled in onDestroy; quitCall
     * finishes at once when it is null.
     */
    private Timer quitTimer;
    
    boolean isActive=false;
    /**
     * Set to true only by the hang-up actions in performCallAction.
     */
    boolean userHungUp = false;
    boolean serviceConnected = false;
    
    
    private final View.OnClickListener dtmfKeyListener =  new  DtmfKeyClickListener(this);
    private BroadcastReceiver callReceiver = new InCallCallReceiver(this);
    
    /**
     * When true, volume keys pressed with no active session are not consumed and fall through to
     * the default key handling.
     */
    boolean ignoreEmptyVolume = false;
    private ServiceConnection serviceConnection = new InCallServiceConnection(this);

    /**
     * Take a call session and compare it to the prefered one.
     * 
     * @param session candidate session
     * @param prefered current prefered session
     * @return the prefered session
     */
    SipCallSession preferSession(SipCallSession session, SipCallSession prefered) {
        if (session == null) {
            // Candidate session is null
            return prefered;
        } else if (prefered == null) {
            return session;
        }

        if (session.isAfterEnded()) {
            // An ended candidate never replaces the prefered session
            return prefered;
        } else if (prefered.isAfterEnded()) {
            return session;
        }

        if (session.isLocalHeld()) {
            // A held candidate never replaces the prefered session
            return prefered;
        } else if (prefered.isLocalHeld()) {
            return session;
        }

        // When both sessions are live and neither is held, the one that connected earlier wins,
        // and the candidate also wins a tie: connect starts 100 and 200 give the 100 session, and
        // 150 and 150 give the candidate.
        if (session.getConnectStart() <= prefered.getConnectStart()) {
            return session;
        }

        // Otherwise return ref
        return prefered;
    }

    private void initUiHelper() {
        UiHelper.init(this);
    }
    
    /**
     * Get the user prefered session. If you want to know which call is totally
     * active on the application, use this function.
     * 
     * @return the most active call session
     */
    private SipCallSession findActiveSession() {
        // Folds preferSession over the array, so with sessions [A ended, B held, C active] the
        // result goes A, then B, then C. A null or empty array yields null.
        SipCallSession prefered = null;

        if (sessions != null) {
            for (SipCallSession session : sessions) {
                prefered = preferSession(session, prefered);
            }
        }
        return prefered;
    }
    
    /**
     * Synchronized on the activity, so two hang-up paths can't interleave the view changes and
     * timer scheduling.
     */
    final synchronized void quitCall() {
    	// Releases the controller's hold before finishing or showing the disconnected state.
    	inCallController.release(0);
    	// If the activity is paused, nobody sees the grid, so it finishes immediately.
    	if(InCallCard.activityPaused){
    		finish();
    	}else{// Show disconnected call for a while
    	callsGrid.setVisibility(View.VISIBLE);
       

        // Hides the call controls and disables the end and dialpad buttons, so no second action
        // can be started during the two-second grace period.
        speakerButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        speakerVolumeLayout.setVisibility(View.GONE);
        endButton.setClickable(false);
        dialpadButton.setClickable(false);

 // Show active grid for a while

        AppLog.debug("InCallActivity", "Start quit timer");
        // QuitActivityTask runs on the timer's own thread after 2000 ms.
        if (quitTimer != null) {
        	quitTimer.schedule(new QuitActivityTask(this), 2000);
        } else {
            finish();
        }
    }
    	
    }
    
    @Override
    public void onKeyAction(int action) {
    	
    	// Action 0 releases the controller and restarts its timer; action 1 hangs up whatever
    	// findActiveSession returns; other values are ignored.
    	switch (action) {
    	case 0:
    		AppLog.debug("InCallActivity", "We unlock");
    		inCallController.release(0);
    		inCallController.restartTimer();
    		break;
        case 1:
        	AppLog.debug("InCallActivity", "We clear the call");
        	performCallAction(1, findActiveSession());
        	inCallController.release(0);
        	break;
        default:
            break;       
    	}
    }
    
    public void performCallAction(int action, SipCallSession call) {
        // For the codes listed here the call must exist and have a call id other than -1;
        // otherwise the method logs and returns before the controller timer is restarted. Codes 8,
        // 17 and 18 skip this check.
        if (action == 2 || action == 3 || action == 1
                || action == 6 || action == 7 || action == 12
                || action == 13 || action == 14 || action == 10
                || action == 11 || action == 15 || action == 16
                || action == 19) {
            if (call == null) {
                AppLog.error("InCallActivity", "Try to do an action on a null call !!!");
                return;
            }

            if (call.getCallId() == -1) {
                AppLog.error("InCallActivity", "Try to do an action on an invalid call !!!");
                return;
            }
        }
        // Every action that passes the guard restarts the controller timer, even codes that match
        // no case below.
        inCallController.restartTimer();
        try {
            switch (action) {
                case 1:
                case 3:
                    userHungUp = true;
                    if (sipService != null) {
                        // Hangs up with code 0; when the service is not bound, the local quit and
                        // preference updates below still run.
                        sipService.hangup(call.getCallId(), 0);
                    }
                    // quitCall runs before notification 2 is cancelled and before the preference
                    // flags are written.
                    quitCall();
                    this.notificationManager.cancel(2);
                    
                    try {
                        FileOutputStream fos;
                        
                         int i=0;
                    // Overwrites the private file "abc.txt" with a single byte of value 0; any
                    // failure here is swallowed so the preference writes still happen.
                    fos = openFileOutput("abc.txt", Context.MODE_PRIVATE);
                          fos.write(i);
                         fos.close();
                    }
                    catch (Exception e) {
                      
                    }
                    // These flags reset speaker and microphone to false, and onCreate reads those
                    // two keys to pick the initial button icons on the next call screen.
                    prefs.putBoolean("call_statushit", true);
                prefs.putBoolean("call_disconnected", true);
                prefs.putBoolean("speaker", false);
                prefs.putBoolean("microphone", false);
                prefs.putBoolean("call_ended", true);
                    break;
                case 2:
                    if (sipService != null) {
                    	AppLog.debug("InCallActivity", "Answer call " + call.getCallId());
                    	
                    	// Other connected calls are put on hold when this one was not confirmed yet
                    	boolean hold=call.isBeforeConfirmed();
                    	// Answers with status 200; the hold flag was captured before this call
                    	// because answering may change the confirmed state.
                    	sipService.answer(call.getCallId(), 200);
                    	
                    	if(hold && sessions!=null){
                    		for(SipCallSession existingSession : sessions){
                    			// Holds only sessions in state 5 that are not already locally held
                    			// and are not the call just answered.
                    			if(5 ==existingSession.getCallState() &&
                    					!existingSession.isLocalHeld() && existingSession.getCallId() != call.getCallId()){
                    				AppLog.debug("InCallActivity", "Hold call "+existingSession.getCallId());
                    				sipService.hold(existingSession.getCallId());
                    			}
                    		}
                    	}
                    }
                    break;
                case 8:
                    // Code 8 opens the media control screen and uses no call, so it is not part of
                    // the null-call guard.
                    startActivity(new Intent(this, InCallMediaControl.class));
                    break;
                case 17:
                    if (sipService != null) {
                        sipService.zrtpSasVerified(call.getCallId());
                    }
                    break;
                case 18:
                    if (sipService != null) {
                        sipService.zrtpSasRevoke(call.getCallId());
                    }
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            AppLog.exception("InCallActivity", "Was not able to call service method", e);
        }
    }
    
    @Override
    public void onSpeakerToggle(boolean on) {
        // Switch the speaker automatically when auto detection is enabled
        if(autoDetectSpeaker && sipService != null) {
            // With auto detection on, a true argument switches the speakerphone off and a false
            // one switches it on; each change is skipped when mediaState already shows the target
            // state, and always sent when mediaState is null.
            if(on) {
                if(mediaState == null || mediaState.isSpeakerphoneOn) {
                    try {
                        sipService.setSpeakerphoneOn(false);
                    } catch (RemoteException e) {
                        AppLog.error("InCallActivity", "Can't run speaker change");
                    }
                }
            } else {
                if(mediaState == null || !mediaState.isSpeakerphoneOn) {
                    try {
                        sipService.setSpeakerphoneOn(true);
                    } catch (RemoteException e) {
                        AppLog.error("InCallActivity", "Can't run speaker change");
                    }
                }
            }
            
        }
        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenvedex.app.widgets.LeftRightListener#canSwipe()
     */
    @Override
    public boolean canSwipe() {
        // Swiping starts as allowed only without Bluetooth SCO, and with the speakerphone off
        // unless auto detection is on; a null mediaState counts as allowed.
        boolean candidate = (mediaState == null || (!mediaState.isBluetoothScoOn && (!mediaState.isSpeakerphoneOn || autoDetectSpeaker)));
        // Check session not hiding
        if (candidate && sessions != null) {
            boolean incallFound = false;
            for (SipCallSession session : sessions) {
                // One hidden session forbids swiping, whatever the others are.
                if (session.isHidden()) {
                    candidate = false;
                    break;
                }
                // Ended calls are not taken into account
                if (!session.isAfterEnded()) {
                    int state = session.getCallState();
                    // A live session allows swiping in states 5, 4 or 1, or in state 3 only if it
                    // is outgoing; the first live session that fails stops the scan with false.
                    boolean callValidForUnlock = (state == 5
                            || state == 4 
                            || state == 1) 
                            || (state == 3 
                            && !session.isIncoming());
                    incallFound = true;
                    candidate &= callValidForUnlock;
                    if (!callValidForUnlock) {
                        break;
                    }
                }
            }
            // If every session is ended, or the array is empty, there is nothing to act on, so
            // swiping is refused.
            if (!incallFound) {
                candidate = false;
            }
        } else {
            candidate = false;
        }
        return candidate;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug("InCallActivity", "Configuration changed");

        // Ensure view changes
        runOnUiThread(new CallUiUpdater(this));
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug("InCallActivity", "Create in call");
        setContentView(R.layout.in_call_main);
        
       
     // Notification manager
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        
        // Get all transmitted data from the intent
        Intent intent = getIntent();
        
        // The extra may be missing; then no session is known until the service reports its calls.
        SipCallSession callInfo = intent.getParcelableExtra("call_info");
        // The array is replaced under sessionLock, holding either the single session from the
        // intent or null.
        synchronized (sessionLock) {
            sessions = callInfo == null ? null : new SipCallSession[] { callInfo };
        }
        
       // Binding is asynchronous, so sipService stays null for the rest of onCreate and service
       // calls must not be made here.
       bindService(new Intent(this, SipService.class), serviceConnection, Context.BIND_AUTO_CREATE);
         
        // prefs must be created before the icon, text-size and orientation lookups further down in
        // this method.
        prefs=new AppPreferences(this);

        // Lets this activity receive key events so onKeyDown and onKeyUp can intercept the volume
        // and call keys.
        takeKeyEvents(true);
        
        // Layout links && general objects
        callsGrid = (InCallInfoGrid) findViewById(R.id.activeCallsGrid);
        dtmfLayout=(LinearLayout)findViewById(R.id.activeCallDTMF_layout);
     
        
        contactPhoto=(ImageView)findViewById(R.id.contact_photo);
        speakerButton = (ToggleButton)findViewById(R.id.tgb_speakerButton);
        muteButton = (ToggleButton)findViewById(R.id.tgb_mutebutton);
        bluetoothButton = (ToggleButton)findViewById(R.id.tgb_bluetoothButton);
        keypadButton = (ToggleButton)findViewById(R.id.tgb_keypadButton);
        endButton = (ImageButton)findViewById(R.id.endButton);
        dialpadButton = (Button)findViewById(R.id.dialpadButton2);
        
        callStatus = (TextView)findViewById(R.id.callstatus);
        callNumber = (TextView)findViewById(R.id.callnumber);
        elapsedTime = (Chronometer)findViewById(R.id.elapsedTime);
        signalStrength = (TextView)findViewById(R.id.signalstrength);
        settingsButton = (ToggleButton)findViewById(R.id.btn_settings);
        contactPhoto.setBackgroundResource(R.drawable.picture_unknown);
        speakerVolumeLayout = (LinearLayout) findViewById(R.id.ll_sp_vol);
        
        speakerButton.setText("Speaker");
        muteButton.setText("Mute");
        keypadButton.setText("Keypad");
        settingsButton.setText("Media");
        dialpadButton.setVisibility(View.GONE);
        bluetoothButton.setText("ON");
        settingsButton.setOnClickListener( new InCallMediaClickListener(this));
        
        // A checked button or a stored "speaker" flag gives the speaker_off icon, anything else
        // speaker_on; the label is "Speaker" in both branches.
        if (speakerButton.isChecked() || prefs.getBoolean("speaker", false)) {
        	speakerButton.setText("Speaker");
        	 Drawable drawableRight = getResources().getDrawable(R.drawable.speaker_off);
             speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableRight, null, null);
         } else {
        	 speakerButton.setText("Speaker");
        	 
        	 Drawable drawableRight = getResources().getDrawable(R.drawable.speaker_on);
        	 speakerButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableRight, null, null);
         }
        
        if (muteButton.isChecked() || prefs.getBoolean("microphone", false)) {
        	muteButton.setText("Mute");
        	Drawable drawableRight = getResources().getDrawable(R.drawable.mute_off);
        	muteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableRight, null, null);
         } else {
        	 muteButton.setText("Mute");
        	 Drawable drawableRight = getResources().getDrawable(R.drawable.mute_on);
        	 muteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableRight, null, null);
         }
        
       // The label reads "OFF" when the "bluetooth" preference is true and "ON" otherwise.
       if (prefs.getBoolean("bluetooth", false)) {
       	bluetoothButton.setText("OFF");
       } else {
       	
       	 bluetoothButton.setText("ON");
       }
       
        
        speakerButton.setOnClickListener(new SpeakerClickListener(this));
        bluetoothButton.setOnClickListener(new MuteClickListener(this));
        muteButton.setOnClickListener(new MuteToggleListener(this));
        keypadButton.setOnClickListener(new KeypadToggleListener(this));
        hideKeypadButton = (Button)findViewById(R.id.hideKeypadButton);
        // The hide button reuses the keypad toggle listener type, so both buttons switch the same
        // DTMF layout.
        hideKeypadButton.setOnClickListener(new KeypadToggleListener(this));
        endButton.setOnClickListener(new HangUpClickListener(this));
        
        // Digit size and letter size depend on exact screen width: 480 px gives 30 and 18, 320
        // gives 24 and 14, 240 gives 18 and 12, and any other width keeps 38 and 18.
        float textSize = 38.0f,textSize1=18.0f;
		 try {
	            int width= getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	            if(width==480){
	            	textSize = 30.0f;
	            }else if(width==320){
	            	textSize = 24.0f;
	            }else if(width==240){
	            	textSize = 18.0f;
	            }
	     } catch (Exception e) {   

	     }
		 try {
	            int width1= getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	            if(width1==480){
	            	textSize1 = 18.0f;
	            }else if(width1==320){
	            	textSize1 = 14.0f;
	            }else if(width1==240){
	            	textSize1 = 12.0f;
	            }
	     } catch (Exception e) {   

	     }
        
        // Each key gets its digit, its letter caption and a code from 0 to 11, with 10 for star
        // and 11 for sharp; all twelve share dtmfKeyListener, which tells them apart by that code.
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_0,"0","",0,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_1,"1","",1,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_2,"2","ABC",2,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_3,"3","DEF",3,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_4,"4"," GHI",4,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_5,"5","JKL",5,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_6,"6","MNO",6,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_7,"7","PQRS",7,dtmfKeyListener,textSize,textSize1); 
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_8,"8","TUV",8,dtmfKeyListener,textSize,textSize1); 
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_9,"9","WXYZ",9,dtmfKeyListener,textSize,textSize1); 
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_star,"*","",10,dtmfKeyListener,textSize,textSize1);
        DialerButtons.setupTextButtonById(this,R.id.view_dialer_buttons_sharp,"#","",11,dtmfKeyListener,textSize,textSize1);
        
        // The dialpad button was hidden above and is shown as an Answer button only for an
        // incoming call that InCallCard has not marked as answered.
        if (PjsipSettings.incomingCall) {
        	
        	// Show the answer button while the call is not answered yet
        	if(!InCallCard.callAnswered){
        		dialpadButton.setText("Answer");
        		  Drawable drawableRight = getResources().getDrawable(R.drawable.call_answer_icon);
        		  dialpadButton.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null);
        		  dialpadButton.setVisibility(View.VISIBLE);
        	}
        	
        }
        // The answer listener is attached even when the button stays hidden, so later visibility
        // changes need no rewiring.
        dialpadButton.setOnClickListener(new InCallAnswerClickListener(this));
        
        
        // The adapter is created only once per instance and then bound to the calls grid.
        if (sessionAdapter == null) {
            sessionAdapter = new CallSessionAdapter(this, true);
        }
        
        callsGrid.setAdapter(sessionAdapter);
        
        ScreenLocker screenLocker = (ScreenLocker) findViewById(R.id.lockerOverlay);
    	screenLocker.setActivity(this);
    	screenLocker.setOnLeftRightListener(this);
        
    	// The same receiver is registered for call, media and SAS broadcasts; the single
    	// unregisterReceiver in onDestroy removes all three registrations.
    	registerReceiver(callReceiver, new IntentFilter("com.fenvedex.app.service.CALL_CHANGED"));
        
    	registerReceiver(callReceiver, new IntentFilter("com.fenvedex.app.service.MEDIA_CHANGED"));
    	
        registerReceiver(callReceiver, new IntentFilter("com.fenvedex.app.service.SHOW_SAS"));
        
        // The controller needs the screen locker found above, so it is built after that lookup and
        // after the locker's listener is set.
        inCallController = new InCallController(this, this, screenLocker);

        screenController = new ScreenController(this, true);
        
        // Portrait is forced only when the "prevent_screen_rotation" preference is set.
        if (prefs.getBoolean("prevent_screen_rotation", false)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // Prepare the timer
        if(quitTimer == null) {
            quitTimer = new Timer("Quit-timer");
        }
        
        autoDetectSpeaker=prefs.getBoolean("auto_detect_speaker", false);
        initUiHelper();
        // Tracking starts last, after the controller, the timer and the speaker preference are all
        // in place.
        inCallController.startTracking();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The dialog and the timer are dealt with first, so no pending QuitActivityTask runs after
        // destruction.
        if (dialog != null)
            dialog.dismiss();

        if(quitTimer != null) {
        	quitTimer.cancel();
        	quitTimer.purge();
            quitTimer = null;
        }
        
        // Released only if still held, since the wake lock may never have been created or
        // acquired.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        
        // Unbinding can throw if the bind never completed; the exception is ignored so the rest of
        // the teardown still runs.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            // Just ignore that
        }
        sipService = null;

        // Tracking is stopped and the controller released after sipService is cleared, so
        // controller callbacks during teardown find no service.
        inCallController.stopTracking();
        
    	inCallController.release(0);

        try {
            unregisterReceiver(callReceiver);
        } catch (IllegalArgumentException e) {
            // That's the case if not registered
        }

        // callsGrid is null-checked because onCreate may not have reached its lookup.
        if(callsGrid != null) {
            callsGrid.terminate();
        }

        super.onDestroy();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.debug("InCallActivity", "Key down : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AppLog.debug("InCallActivity", "onKeyDown: Volume button pressed");

                SipCallSession activeCall = findActiveSession();
                // Volume down gives direction -1 and volume up +1, and the last argument to
                // adjustVolume is a fixed 1.
                int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? -1 : +1;
                // If we are not in the ignore mode OR if we have active call on
                // which adjust the volume
                if (!ignoreEmptyVolume || activeCall != null) {
                    // The key is consumed even when the service is not bound, so the system volume
                    // does not change during a call.
                    if (sipService != null) {
                        try {
                            sipService.adjustVolume(activeCall, direction, 1);
                        } catch (RemoteException e) {
                            AppLog.exception("InCallActivity", "Can't adjust volume", e);
                        }
                    }
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_SEARCH: {
                // Ignore that
                return true;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLog.debug("InCallActivity", "Key up : " + keyCode);
        switch (keyCode) {
            // Key-up for these keys is always consumed, to match the key-down handling and keep
            // the system from acting on them.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_SEARCH: {
                // Ignore that
                return true;
            }
            default: {
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it; onCreate does not run again, so
        // sessions is not reloaded from it.
        setIntent(intent);
        AppLog.debug("InCallActivity", "New intent is launched");
        super.onNewIntent(intent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        screenController.pause();
       
        // quitCall reads this flag to decide between finishing at once and showing the grid before
        // quitting.
        InCallCard.activityPaused = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
       	screenController.resume();
       
        // The media button is reset to unchecked and clickable each time the activity comes back
        // to the front.
        settingsButton.setChecked(false);
        settingsButton.setText("Media");
        settingsButton.setClickable(true);
        
        // Force ui update
        runOnUiThread(new CallUiUpdater(this));
        
        InCallCard.activityPaused = false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        AppLog.debug("InCallActivity", "Start in call");
        super.onStart();
        
        // The keyguard lock is created once per instance and disables the lock screen only while
        // it is in restricted input mode; onStop re-enables it.
        KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            if(keyguardLock == null) {
                keyguardLock = km.newKeyguardLock("InCallActivity22");
            }
            
            if(km.inKeyguardRestrictedInputMode()) {
                keyguardLock.disableKeyguard();
            }
        }
        
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        
        // The wake lock is created and acquired only the first time onStart runs for this
        // instance, and released in onDestroy. It turns the screen on and keeps it bright, and
        // ON_AFTER_RELEASE keeps the screen lit briefly after release.
        if(powerManager != null && wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "InCallActivity22");
           
            if(wakeLock != null) {
                wakeLock.acquire();
            }
        }
       
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	if(keyguardLock!=null){
    		keyguardLock.reenableKeyguard();
    	}
    }
    
}
