// Stand-in for the Ezviz open SDK (com.videogo.openapi): a live-view player that streams no video
// or sound; it reports through the Handler as the SDK does: 102 play success / 103 play fail
// (arg1 = error code) by the device's state in EZOpenSDK, 113 talk started / 114 talk failed
// (obj = ErrorInfo) / 115 talk stopped.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;

public class EZPlayer {

    private static final int MSG_PLAY_SUCCESS = 102;
    private static final int MSG_PLAY_FAIL = 103;
    private static final int MSG_TALK_SUCCESS = 113;
    private static final int MSG_TALK_FAIL = 114;
    private static final int MSG_TALK_STOP = 115;

    private final EZOpenSDK mSdk;
    private final String mDeviceSerial;
    private final String mUrl;
    private Handler mHandler;
    private boolean mPlaying;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, String url) {
        mSdk = sdk;
        mDeviceSerial = deviceSerial;
        mUrl = url;
    }

    /** The stand-in's devices are not encrypted, so the code is not needed. */
    public boolean setPlayVerifyCode(String verifyCode) {
        return true;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** No video is drawn, so the surface is not used. */
    public boolean setSurfaceHold(SurfaceHolder holder) {
        return true;
    }

    /** A stream URL always plays; a device camera plays while the device is online. */
    public boolean startRealPlay() {
        try {
            if (mUrl == null) {
                mSdk.checkOnline(mDeviceSerial);
            }
        } catch (BaseException e) {
            send(MSG_PLAY_FAIL, e.getErrorCode(), null);
            return false;
        }
        mPlaying = true;
        send(MSG_PLAY_SUCCESS, 0, null);
        return true;
    }

    public boolean stopRealPlay() {
        mPlaying = false;
        return true;
    }

    /** There is no audio, so sound on and off change nothing. */
    public boolean openSound() {
        return true;
    }

    public boolean closeSound() {
        return true;
    }

    public boolean startVoiceTalk() {
        if (!mPlaying) {
            send(MSG_TALK_FAIL, 0, new ErrorInfo(EZOpenSDK.ERROR_DEVICE_OFFLINE));
            return false;
        }
        send(MSG_TALK_SUCCESS, 0, null);
        return true;
    }

    public boolean stopVoiceTalk() {
        send(MSG_TALK_STOP, 0, null);
        return true;
    }

    private void send(int what, int arg1, Object obj) {
        if (mHandler != null) {
            mHandler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }
}
