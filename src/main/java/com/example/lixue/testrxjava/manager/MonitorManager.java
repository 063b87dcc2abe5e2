/*
 * Drives a video-monitor session with a station. startMonitor connects on the monitor port in a
 * background thread and sends the start request, and the read loop from SocketManager hands
 * replies to handleMessage. On a success reply it posts MonitorSucceedEvent, sends one heartbeat
 * at once and then one every three seconds until clean(). Door-open events from the UI arrive over
 * EventBus and are written on the same socket.
 */
package com.example.lixue.testrxjava.manager;

import com.example.lixue.testrxjava.data.Message;
import com.example.lixue.testrxjava.event.MonitorSucceedEvent;
import com.example.lixue.testrxjava.event.OpenDoorFromMonitor;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorManager extends SocketManager {
    /**
     * Three-second heartbeat stream, created on the success reply and disposed in clean().
     */
    private Disposable heartbeat;

    /**
     * Registered until clean(), so door-open events reach this instance.
     */
    public MonitorManager() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void openDoor(OpenDoorFromMonitor event) {
        write(Message.callStartMessage().formatToString());
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.action) {
            case "0MONITORSUCCEED":
                EventBus.getDefault().post(new MonitorSucceedEvent());
                heartbeat = Observable.interval(3, TimeUnit.SECONDS).
                        subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        write(Message.monitorHeartMessage().formatToString());
                    }
                });
                // The interval's first tick comes only after three seconds, so this write covers
                // the time right after success.
                write(Message.monitorHeartMessage().formatToString());
        }
    }


    public void startMonitor(final String ip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(ip, ConfigureManager.monitorPort);
                write(Message.startMonitorMessage().formatToString());
            }
        }).start();
    }

    @Override
    public void clean() {
        // Unregistering first means no further door-open event reaches this instance once it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.clean();
        if (heartbeat != null) {
            heartbeat.dispose();
        }
    }
}
