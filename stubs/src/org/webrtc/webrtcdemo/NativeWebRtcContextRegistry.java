// Stand-in for the WebRTC demo's NativeWebRtcContextRegistry (org.webrtc.webrtcdemo): hands the
// application context to the native engine, which is not here; it only keeps the context.
package org.webrtc.webrtcdemo;

import android.content.Context;

public class NativeWebRtcContextRegistry {

    private Context mContext;

    public void register(Context context) {
        mContext = context;
    }
}
