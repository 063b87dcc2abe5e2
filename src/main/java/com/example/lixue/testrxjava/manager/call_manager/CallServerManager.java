/*
 * Listens on the call port for incoming calls and hands each accepted socket to a SocketConsumer,
 * which builds a CallManager for it. isCommunicating is the busy flag: it is set when a socket is
 * passed on and cleared by any CallStopEvent, and while it is set, further callers are closed at
 * once and IsBusyEvent is posted. A listener error closes the server socket, waits five seconds,
 * reopens it and resubscribes, so listening recovers by itself. startListen() must come before
 * clean(), which uses the consumer that startListen() creates.
 */
package com.example.lixue.testrxjava.manager.call_manager;

import com.example.lixue.testrxjava.event.CallStopEvent;
import com.example.lixue.testrxjava.event.IsBusyEvent;
import com.example.lixue.testrxjava.manager.ConfigureManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallServerManager {
    private ServerSocket serverSocket;
    private Disposable listenDisposable;
    private SocketConsumer socketConsume;
    private static final String TAG = "CallServerManager";
    public boolean isCommunicating = false;// 是否正在通信中,通过close事件来修改它

    public CallServerManager() {
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void close(CallStopEvent event) {
        // Clearing the flag lets the next accepted socket start a new call.
        isCommunicating = false;
    }


    private void init() {
        try {
            // Binding fails while the port is still held, which leaves serverSocket null; accept()
            // in the listener then throws, and the retry path reopens the socket after five
            // seconds.
            serverSocket = new ServerSocket(ConfigureManager.callPort);
        } catch (IOException e) {
            e.printStackTrace();
            cleanSocketServer();
        }
    }

    private Observable<Socket> getListenerObservable() {
        return Observable.create(new ObservableOnSubscribe<Socket>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Socket> emitter) throws Exception {
                // accept() blocks, so disposing alone does not stop the loop until a connection
                // arrives or the server socket is closed; clean() waits on this lock until the
                // loop has left accept() and the port is free again.
                synchronized (CallServerManager.this) {
                    while (!emitter.isDisposed()) {
                        Socket socket;
                        try {
                            // Blocks until a caller connects; closing serverSocket from another
                            // thread wakes it with an exception.
                            socket = serverSocket.accept();
                        } catch (IOException e) {
                            if (emitter.isDisposed()) {
                                return; // clean() closed the server socket
                            }
                            throw e;
                        }
                        if (isCommunicating) {
                            // A second caller during a call is turned away; listening goes on.
                            socket.close();
                            EventBus.getDefault().post(new IsBusyEvent());
                            continue;
                        }
                        // The flag is set before emitting, so a caller who arrives while the
                        // consumer is still setting up is already turned away.
                        isCommunicating = true;
                        emitter.onNext(socket);
                    }
                }
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Socket>>() {
            @Override
            public ObservableSource<? extends Socket> apply(@NonNull Throwable throwable) throws Exception {
                // Runs on the listener thread, so the five-second pause delays only the retry; the
                // recursive call builds a fresh chain with the same retry.
                Thread.sleep(5000);
                cleanSocketServer();
                init();
                return getListenerObservable();
            }
        });
    }


    public void startListen() {
        init();
        socketConsume = new SocketConsumer();
        // subscribeOn runs the blocking accept loop on one thread and observeOn delivers sockets
        // to SocketConsumer on another, so setting up a call never holds up accept().
        listenDisposable = getListenerObservable().subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(
                socketConsume, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (throwable.getMessage() != null && throwable.getMessage().equals("IsBusyEvent")) {
                            EventBus.getDefault().post(new IsBusyEvent());
                        } else {
                            EventBus.getDefault().post(new CallStopEvent());
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        EventBus.getDefault().post(new CallStopEvent());
                    }
                });
    }

    public void cleanSocketServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    public void stopListener() {
        if (listenDisposable != null) {
            listenDisposable.dispose();
            listenDisposable = null;
        }
    }

    /**
     * The order matters: dispose first so the loop sees isDisposed, close the server socket to
     * break accept(), wait on the monitor the loop holds, and only then end the current call.
     */
    public void clean() {
        EventBus.getDefault().unregister(this);
        stopListener();
        cleanSocketServer();
        synchronized (this) {
            // the listener has left accept()
        }
        socketConsume.clean();
    }
}
