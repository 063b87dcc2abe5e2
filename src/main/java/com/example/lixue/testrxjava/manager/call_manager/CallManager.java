/*
 * Serves one accepted call socket. It answers the caller's request with a success message and
 * starts video, answers each call heartbeat, and writes messages for opening the door and for
 * speaking when those events arrive. CallStopEvent may be posted by the read loop when the link is
 * lost, or by the delayed timer after a door open; on it, this class sends the call-over message,
 * closes the socket and unregisters.
 */
package com.example.lixue.testrxjava.manager.call_manager;

import com.example.lixue.testrxjava.data.Message;
import com.example.lixue.testrxjava.event.CallStopEvent;
import com.example.lixue.testrxjava.event.OpenDoorEvent;
import com.example.lixue.testrxjava.event.StartSpeakEvent;
import com.example.lixue.testrxjava.event.StartVideoEvent;
import com.example.lixue.testrxjava.manager.SocketManager;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles one incoming call connection; its customCloseEvent makes the end of the link also end
 * the call.
 */
public class CallManager extends SocketManager {
    /**
     * Because it registers in the constructor, any CallManager that is still registered receives
     * every OpenDoorEvent and CallStopEvent posted anywhere in the app.
     */
    public CallManager() {
        EventBus.getDefault().register(this);
        customCloseEvent = new CallStopEvent();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void openDoor(OpenDoorEvent event) {
        write(Message.openDoorMessage().formatToString());
        // Five seconds after the door opens, CallStopEvent ends the call; the same event also
        // reaches CallServerManager, which clears its busy flag.
        Observable.just(0).delay(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer integer) throws Exception {
                        EventBus.getDefault().post(new CallStopEvent());
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void close(CallStopEvent event) {
        write(Message.callOverMessage().formatToString());
        cleanSocket();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void startSpeak(StartSpeakEvent event) {
        write(Message.callStartMessage().formatToString());
    }


    @Override
    protected void handleMessage(Message message) {
        switch (message.action) {
            case "0CALLREQUEST":
                write(Message.callSuccessMessage().formatToString());
                EventBus.getDefault().post(new StartVideoEvent());
                break;
            case "CALLHEART":
                write(Message.callHeartMessage().formatToString());
                break;
        }
    }
}
