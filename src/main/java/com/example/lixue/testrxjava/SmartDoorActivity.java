/*
 * Shows either an incoming door call or a monitor session, chosen by the int extra TYPE. In call
 * mode it starts video on the call UDP port and loops the default ringtone, and the speak button
 * switches a voice connection on or off. In monitor mode it creates a MonitorManager and waits for
 * MonitorSucceedEvent before starting video on the monitor port. Buttons post events on the
 * default EventBus, which this activity also subscribes to. In call mode a CallStopEvent, from any
 * sender, tears down the engine, stops the ring and finishes the activity.
 */
package com.example.lixue.testrxjava;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytezo.MyApp;
import com.sytezo.d3a.R;
import com.example.lixue.testrxjava.event.CallStopEvent;
import com.example.lixue.testrxjava.event.MonitorSucceedEvent;
import com.example.lixue.testrxjava.event.OpenDoorEvent;
import com.example.lixue.testrxjava.event.OpenDoorFromMonitor;
import com.example.lixue.testrxjava.event.StartSpeakEvent;
import com.example.lixue.testrxjava.manager.ConfigureManager;
import com.example.lixue.testrxjava.manager.MonitorManager;
import com.ixlazo.lmis.LMISEngine;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 这个应该是来电的界面
 */
public class SmartDoorActivity extends Activity {
    /**
     * Guards initVideo so setLMISEngine hands the views to the engine once per activity instance.
     */
    boolean   isFirst     = true;
    @BindView(R.id.remote)
    LinearLayout remoteView;
    @BindView(R.id.local)
    LinearLayout localView;
    @BindView(R.id.speak)
    Button       speakButton;
    @BindView(R.id.cancel)
    Button       cancel;
    @BindView(R.id.open)
    Button       open;

    /**
     * Read from the intent in onCreate; a missing extra gives -1, which falls into call mode
     * because only TYPE_MONITOR (1) selects monitoring.
     */
    private int type;

    public final static int TYPE_MONITOR = 1;
    public final static String TYPE = "type";

    /**
     * True while voice started from speak() is running; it decides whether the next press starts
     * or stops voice.
     */
    private boolean isConnected = false;

    private MonitorManager monitorManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registering before either manager starts means MonitorSucceedEvent and CallStopEvent
        // posted afterwards reach this activity.
        EventBus.getDefault().register(this);
        // Runs before both branches because each of them starts connections through the engine set
        // up here.
        initVideo();
        type = getIntent().getIntExtra(TYPE, -1);
        if (type == TYPE_MONITOR) {
            // Monitor mode gets its own manager; only this branch assigns it, so onDestroy() relies
            // on type staying TYPE_MONITOR.
            monitorManager = new MonitorManager();//自己创建一个新的
            monitorManager.startMonitor(ConfigureManager.ip);
            MyApp.postMessage("monitor activity start");
            speakButton.setVisibility(View.GONE);
            cancel.setText("退出监控");
            System.out.println("SmartDoorActivity.onCreate" + isFirst);
        } else {
            speakButton.setVisibility(View.VISIBLE);
            MyApp.postMessage("call activity start");

            LMISEngine.getInstance().startVideoConnect(ConfigureManager.ip,
                    true,
                    false,
                    remoteView.getWidth(),
                    remoteView.getHeight(),
                    ConfigureManager.callVideoUDPPort);
            // Ringtone loops until stopRing() runs; one that cannot be loaded or prepared is not
            // started.
            mp = new MediaPlayer();
            mp.reset();
            try {
                mp.setDataSource(
                        this,
                        RingtoneManager.getDefaultUri(
                                RingtoneManager.TYPE_RINGTONE
                        )
                );
                mp.prepare();
                mp.setLooping(true);
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private MediaPlayer mp;

    private void initVideo() {


        if (isFirst) {
            LMISEngine.getInstance().setLMISEngine(this, localView, remoteView);
            isFirst = false;
        }
    }

    /**
     * Fires when a monitor session succeeds; it starts video on the monitor UDP port instead of
     * the call port used in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startMonitor(MonitorSucceedEvent event) {
        LMISEngine.getInstance().startVideoConnect(ConfigureManager.ip,
                true,
                false,
                remoteView.getWidth(),
                remoteView.getHeight(),
                ConfigureManager.monitorVideoUDPPort);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopConnect(CallStopEvent event) {
        // Monitor mode ignores this event; it ends only through the cancel button or onDestroy.
        if (type != TYPE_MONITOR) {
            isConnected = false;
            speakButton.setVisibility(View.GONE);
            speakButton.setText("开始语音");
            // The engine is stopped and disposed only when video or voice is running.
            if (LMISEngine.getInstance().isVideoRunning() ||
                    LMISEngine.getInstance().isVoiceRunning()) {

                LMISEngine.getInstance().stopConnect();
                LMISEngine.getInstance().dispose();
            }
            stopRing();
            finish();
        }
    }

    /**
     * Releases the player only while it is playing, and nulls mp so a second call does nothing.
     */
    private void stopRing() {
        if (mp != null && mp.isPlaying()) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @OnClick(R.id.cancel)
    void reject() {
        if (type == TYPE_MONITOR) {
            finish();
        } else {
            // In call mode the event comes back to stopConnect here, which tears down and
            // finishes; other subscribers receive it too.
            EventBus.getDefault().post(new CallStopEvent());
        }

    }

    @OnClick(R.id.open)
    void openDoor() {
        // The event type tells subscribers whether the open request comes from a call or from a
        // monitor session.
        if (type == TYPE_MONITOR) {
            EventBus.getDefault().post(new OpenDoorFromMonitor());
        } else {
            EventBus.getDefault().post(new OpenDoorEvent());
        }
    }

    /**
     * 开始语音传输
     */
    @OnClick(R.id.speak)
    void speak() {
        // A second press posts CallStopEvent, which reaches stopConnect and finishes the activity
        // in call mode.
        if (isConnected) {
            isConnected = false;
            EventBus.getDefault().post(new CallStopEvent());
            speakButton.setText("开始语音");
            speakButton.setVisibility(View.GONE);
        } else {
            //执行语音传输
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Turns on the speakerphone so the voice plays through the loudspeaker.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            LMISEngine.getInstance().startVoiceConnect(ConfigureManager.ip);
            EventBus.getDefault().post(new StartSpeakEvent());
            isConnected = true;

            speakButton.setText("结束语音");
            // The ring stops as soon as voice begins.
            stopRing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes first, so the CallStopEvent posted just below reaches only other
        // subscribers and not this activity's stopConnect.
        EventBus.getDefault().unregister(this);
        // Call mode ends the call here; monitor mode closes its session.
        if (type != TYPE_MONITOR) {
            EventBus.getDefault().post(new CallStopEvent());
        } else {
            monitorManager.clean();
        }
        // This runs in both modes, after the mode-specific cleanup above.
        if (LMISEngine.getInstance().isVideoRunning() ||
                LMISEngine.getInstance().isVoiceRunning()) {
            LMISEngine.getInstance().stopConnect();
            LMISEngine.getInstance().dispose();
        }
        stopRing();
        System.out.println("SmartDoorActivity.onDestroy");
    }
}
