package com.example.lixue.testrxjava.manager;

import android.content.Context;
import android.content.Intent;

import com.example.lixue.testrxjava.SmartDoorActivity;
import com.example.lixue.testrxjava.event.StartVideoEvent;
import com.example.lixue.testrxjava.manager.call_manager.CallServerManager;
import com.ixlazo.lmis.KNXControl;
import com.ixlazo.lmis.LMISNativeReg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The door services behind MyApp.restartSmartService(): the call listener, the online heartbeat,
 * the missed-call pull and the door system login that media waits for; an incoming call opens
 * SmartDoorActivity in call mode.
 */
public class SmartService {
    /**
     * The single live instance. restart replaces it while holding the class lock.
     */
    private static SmartService running;
    private final Context context;
    private final CallServerManager callServer = new CallServerManager();
    private final HeartbeatManager heartbeat = new HeartbeatManager();
    private final MissedCallManager missedCall = new MissedCallManager();

    /**
     * Stops the running services, loads the stored door settings and starts the services again.
     */
    public static synchronized void restart(Context context) {
        if (running != null) {
            // The old services are stopped before ConfigureManager.init, so they are torn down
            // before the new settings are loaded and the new services start.
            running.stop();
        }
        ConfigureManager.init();
        running = new SmartService(context);
    }

    private SmartService(Context context) {
        this.context = context;
        // Unregistered only in stop(). An instance dropped without stop() would keep receiving
        // StartVideoEvent.
        EventBus.getDefault().register(this);
        callServer.startListen();
        heartbeat.startHeartbeat(ConfigureManager.ip);
        missedCall.pull(ConfigureManager.ip);
        // the door system logs the indoor address in on the station's address; the app keeps no password
        new LMISNativeReg(context, ConfigureManager.ip, ConfigureManager.loginPort, ConfigureManager.getDeviceName(), "");
    }

    private void stop() {
        EventBus.getDefault().unregister(this);
        callServer.clean();
        heartbeat.stopHeatbeat();
        heartbeat.clean();
        missedCall.clean();
        // The socket is released last, after every manager is cleaned.
        KNXControl.getInstance().releaseSocket();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startVideo(StartVideoEvent event) {
        // NEW_TASK is needed because the stored context may not be an Activity, for example the
        // application context.
        context.startActivity(new Intent(context, SmartDoorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
