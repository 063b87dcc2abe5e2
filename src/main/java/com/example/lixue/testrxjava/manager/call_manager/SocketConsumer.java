/*
 * Receives each socket accepted by the call server and wraps it in a new CallManager, which starts
 * reading at once. Only the newest manager is kept for clean(). It also listens for IsBusyEvent,
 * which it only logs.
 */
package com.example.lixue.testrxjava.manager.call_manager;

import android.util.Log;

import com.example.lixue.testrxjava.event.IsBusyEvent;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocketConsumer implements Consumer<Socket> {
    private static final String TAG = "Communication";
    private CallManager callManager;

    SocketConsumer() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void isBusy(IsBusyEvent event) {
        Log.i(TAG, "isBusy");

    }

    @Override
    public void accept(@NonNull Socket socket) throws Exception {
        initNewSocket(socket);
    }

    /**
     * Each CallManager is registered on EventBus from its constructor until its call ends.
     */
    private void initNewSocket(@NonNull Socket socket) {
        Log.d(TAG, "connect from ip: " + socket.getRemoteSocketAddress().toString());
        callManager = new CallManager();
        callManager.init(socket);
    }

    /**
     * Ends only the most recent call; earlier CallManagers end through their own CallStopEvent.
     */
    public void clean() {
        EventBus.getDefault().unregister(this);
        if (callManager != null) {
            callManager.clean();
        }
    }
}
