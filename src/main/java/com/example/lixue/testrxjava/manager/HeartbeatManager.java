package com.example.lixue.testrxjava.manager;

import android.support.annotation.NonNull;

import com.example.lixue.testrxjava.data.Message;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a connection to the setting port alive by sending an online message every 10 seconds.
 */
public class HeartbeatManager extends SocketManager{
    private Disposable heartbeatDisposable;


    /**
     * Connecting is blocking network work, so it runs on a fresh thread rather than the caller's.
     */
    public void startHeartbeat(final String ip) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                init(ip, ConfigureManager.settingPort);
                // If init failed the socket is null and write() drops the first heartbeat; the next
                // tick finds the socket closed and reconnects.
                heartbeatDisposable = getHeartbeatObservable(ip).observeOn(Schedulers.io())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(@NonNull Long aLong) throws Exception {
                                write(Message.onlineMessage().formatToString());
                            }
                        });
            }
        }).start();
    }

    /**
     * The first tick fires at once (initial delay 0), then every 10 seconds.
     */
    private Observable<Long> getHeartbeatObservable(final String ip) {
        return Observable.interval(0, 10, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        // A socket that failed to connect or was closed since the last tick is an
                        // error; the first tick after a reconnect never is, so a station that is
                        // down is tried once per interval.
                        if (aLong > 0 && isClose()) {
                            throw new IOException("heartbeat socket closed");
                        }
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Long>>() {
                    @Override
                    public ObservableSource<? extends Long> apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // On error the socket is rebuilt and a fresh interval is returned, so the
                        // heartbeat restarts with an immediate tick.
                        clean();
                        init(ip, ConfigureManager.settingPort);
                        return getHeartbeatObservable(ip);
                    }
                });
    }

    void stopHeatbeat() {
        if (heartbeatDisposable != null) {
            heartbeatDisposable.dispose();
            heartbeatDisposable = null;
        }
    }

    @Override
    protected void handleMessage(Message message) {
    }
}
