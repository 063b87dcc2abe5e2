// Stand-in for the WebRTC demo's MediaEngine (org.webrtc.webrtcdemo), whose native voice and
// video engine is not here: it keeps the call settings, hands out a local and a remote
// SurfaceView and records whether video and voice are started; no media is sent or received.
package org.webrtc.webrtcdemo;

import android.content.Context;
import android.view.SurfaceView;

public class MediaEngine {

    private final SurfaceView mLocalView;
    private final SurfaceView mRemoteView;
    private String mRemoteIp;
    private int mVideoRxPort;
    private int mVideoTxPort;
    private int mAudioRxPort;
    private int mAudioTxPort;
    private int mWidth;
    private int mHeight;
    private boolean mSendVideo;
    private boolean mReceiveVideo;
    private boolean mAudio;
    private boolean mSpeaker;
    private int mAudioCodec;
    private boolean mAgc;
    private boolean mNs;
    private boolean mEc;
    private boolean mVideoRunning;
    private boolean mVoiceRunning;

    public MediaEngine(Context context) {
        mLocalView = new SurfaceView(context);
        mRemoteView = new SurfaceView(context);
    }

    public void setRemoteIp(String remoteIp) {
        mRemoteIp = remoteIp;
    }

    public void setVideoRxPort(int port) {
        mVideoRxPort = port;
    }

    public void setVideoTxPort(int port) {
        mVideoTxPort = port;
    }

    /** codec, max bitrate and frame rate are not used without an encoder. */
    public void setVideoInfo(int codec, int minBitrate, int maxBitrate, int width, int height, int frameRate) {
        mWidth = width;
        mHeight = height;
    }

    public void setSendVideo(boolean send) {
        mSendVideo = send;
    }

    public void setReceiveVideo(boolean receive) {
        mReceiveVideo = receive;
    }

    public void setAudio(boolean audio) {
        mAudio = audio;
    }

    public void setAudioRxPort(int port) {
        mAudioRxPort = port;
    }

    public void setAudioTxPort(int port) {
        mAudioTxPort = port;
    }

    public void setSpeaker(boolean speaker) {
        mSpeaker = speaker;
    }

    public void setAudioCodec(int codec) {
        mAudioCodec = codec;
    }

    public void setAgc(boolean enable) {
        mAgc = enable;
    }

    public void setNs(boolean enable) {
        mNs = enable;
    }

    public void setEc(boolean enable) {
        mEc = enable;
    }

    public void startVideoE() {
        mVideoRunning = true;
    }

    public void stopVideoE() {
        mVideoRunning = false;
    }

    public void startVoiceE() {
        mVoiceRunning = true;
    }

    public void stopVoiceE() {
        mVoiceRunning = false;
    }

    public SurfaceView getLocalSurfaceView() {
        return mLocalView;
    }

    public SurfaceView getRemoteSurfaceView() {
        return mRemoteView;
    }

    public void dispose() {
        mVideoRunning = false;
        mVoiceRunning = false;
    }
}
