/*
 * Base for the station links: it owns one TCP socket, reads framed text from it on an RxJava io
 * thread and passes each parsed Message to the subclass's handleMessage. init(ip, port) connects
 * synchronously and then calls init(Socket), which stores the socket and starts the read loop;
 * write sends on that socket from whichever thread calls it. When the stream ends, fails or stays
 * silent for six seconds, the socket is closed and SocketCloseEvent is posted on EventBus,
 * followed by any customCloseEvent.
 */
package com.example.lixue.testrxjava.manager;

import android.util.Log;

import com.sytezo.MyApp;
import com.example.lixue.testrxjava.data.Message;
import com.example.lixue.testrxjava.event.SocketCloseEvent;
import com.example.lixue.testrxjava.util.DataFromSocketParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public abstract class SocketManager {
    protected Socket socket;
    private static String TAG;
    private Disposable readDisposable;
    private String ip;
    private int port;
    /**
     * Posted after SocketCloseEvent whenever the link ends, by a read error or by the peer.
     */
    protected Object customCloseEvent;// 需要自定义在socket close时需要发送的事件，可以在socket close时通过EventBus通知别的类

    public SocketManager() {
        TAG = getClass().getName();
    }

    void init( String ip, int port) {
        System.out.println("SocketManager.init" + ip + " " + port);
        try {
            // A connect failure leaves socket null, so no read loop starts, later write() calls
            // return without sending, and isClose() reports true.
            init(new Socket(ip, port));
        } catch (IOException e) {
            e.printStackTrace();
            cleanSocket();
        }
    }

    public void init(Socket socket) {

        this.socket = socket;
        startRead();
    }

    private void startRead() {
        // The parser loop runs only once it is subscribed below, on an io thread; timeout raises
        // an error if six seconds pass without a frame, so a silent peer is handled like a broken
        // link.
        readDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                DataFromSocketParser parser = new DataFromSocketParser(socket);
                try {
                    while (true) {
                        String text = parser.parse();
                        Log.d(TAG, "subscribe: read " + text);
                        // A null from parse() marks the end of the stream and ends it normally,
                        // which runs the completion action.
                        if (text == null) {
                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }
                            break;
                        }
                        if (text.length() != 0&&! emitter.isDisposed()) {
                            emitter.onNext(text);
                        }
                    }
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    // Closing here also covers the disposed case, where onError is not delivered
                    // and the error consumer never runs.
                    SocketManager.this.cleanSocket();
                }
            }
        }).timeout(6, TimeUnit.SECONDS, Schedulers.newThread()).subscribeOn(Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String msg) throws Exception {
                        MyApp.postMessage("read: " + msg);
                        handleMessage(Message.parse(msg));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Runs on read errors and timeouts; the socket is closed before any close
                        // event goes out.
                        MyApp.postMessage("read error " + port + throwable.getMessage() + " " + throwable.getClass().getName());
                        SocketManager.this.cleanSocket();
                        EventBus.getDefault().post(new SocketCloseEvent());
                        if (customCloseEvent != null) {
                            EventBus.getDefault().post(customCloseEvent);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        SocketManager.this.cleanSocket();
                        EventBus.getDefault().post(new SocketCloseEvent());
                        if (customCloseEvent != null) {
                            EventBus.getDefault().post(customCloseEvent);
                        }
                    }
                });

    }

    protected abstract void handleMessage(Message message);

    /**
     * Repeat calls return early; nulling the field makes write() and isClose() treat the link as
     * gone.
     */
    public void cleanSocket() {
        if (socket == null) {
            return;
        }
        if (!socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
    }

    public void stopRead() {
        if (readDisposable != null) {
            if (readDisposable.isDisposed()) {
                return;
            }
            readDisposable.dispose();
            readDisposable = null;
        }
    }

    /**
     * Sends the bytes in the platform default charset with no terminator added; a failed write
     * closes the socket and is not retried.
     */
    protected void write(String msg) {
        Log.i(TAG, "write " + msg);
        MyApp.postMessage("write: " + msg);
        if (socket == null) {
            return;
        }
        try {
            byte[] buffer = msg.getBytes();
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            cleanSocket();
        }
    }
    /**
     * A peer that has gone away is not seen here; only a missing socket or a local close counts.
     */
    public boolean isClose(){
        if(socket==null||socket.isClosed()||!socket.isConnected()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Closing the socket first makes a blocked read fail; if that failure reaches the error
     * consumer before stopRead() disposes the subscription, the close events are posted as for any
     * other loss of the link.
     */
    public void clean() {
        cleanSocket();
        stopRead();
    }
}
