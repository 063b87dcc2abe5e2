/*
 * Starts a KNXControl check with the given server and credentials, and provides a handler that
 * later registers the WebRTC native context. Registration happens when message 0 reaches the
 * handler and the status check passes at that time. The handler is kept in a static field, so the
 * most recently constructed instance's handler is the one reachable from outside.
 */
package com.ixlazo.lmis;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

public class LMISNativeReg {

    private NativeWebRtcContextRegistry
    nativeRegistry;

    private Context context;

    public class handler extends Handler

    {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (msg.what == 0) {

                if (KNXControl.getInstance().getLogStatus()) {

                    nativeRegistry = new NativeWebRtcContextRegistry();

                    nativeRegistry.register(context);

                }

            }

        }

    }

    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * constructing thread's Looper.
     */
    public static handler hler;

    public LMISNativeReg(Context ctx , String server ,int  port ,String userName , String pswd )

    {

        context = ctx;

        hler = new handler();

        KNXControl.getInstance().startCheck(server, port, userName, pswd, ctx);

    }

}
