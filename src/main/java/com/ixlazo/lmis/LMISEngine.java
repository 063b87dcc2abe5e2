/*
 * Wraps a WebRTC MediaEngine so that voice-only and full video calls to one IPv4 peer can be
 * started and stopped. Callers get the process-wide instance from getInstance, call setLMISEngine
 * to create the engine and attach layouts, then call startVideoConnect or startVoiceConnect, and
 * later stopConnect and dispose. Most public entry points do nothing or return -1 unless
 * KNXControl.getInstance().getLogStatus() is true. The isVideoRunning and isVoiceRunning flags
 * refuse a second start of the same kind and tell stopConnect which session to tear down.
 */
package com.ixlazo.lmis;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import org.webrtc.webrtcdemo.MediaEngine;

public class LMISEngine {
    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each building
     * one.
     */
    private static LMISEngine instance;
    /**
     * Created only in setLMISEngine, so that call must have passed its status check before any
     * start, stop or clear method uses it.
     */
    private MediaEngine vieAndroidAPI = null;

    private boolean isVoiceRunning = false;
    private boolean isVideoRunning = false;

    private SurfaceView LocalSurface = null;
    private SurfaceView RemoteSurface = null;

    private boolean enableVideoSend = true;
    private boolean enableVideoReceive = true;

    /**
     * Voice sends and receives on the same port number, so both ends of a call must use it.
     */
    private static final int VOICE_RECV_PORT = 39992;
    private static final int VOICE_SEND_PORT = 39992;

    private LinearLayout remoteSurfaceLayout;
    private LinearLayout localSurfaceLayout;

    /**
     * stopConnect sets this when it stops a session and clears it again before returning.
     */
    private boolean isDisOver = false;

    public static synchronized LMISEngine getInstance() {
        if (instance == null) {
            instance = new LMISEngine();
        }

        return instance;
    }

    /**
     * Does nothing when the status check fails, which leaves the engine null. Each call builds a
     * new MediaEngine and replaces the previous reference.
     */
    public void setLMISEngine(Context context, LinearLayout localLayout, LinearLayout remoteLayout) {
        if (!KNXControl.getInstance().getLogStatus())
            return;
        remoteSurfaceLayout = remoteLayout;
        localSurfaceLayout = localLayout;
        vieAndroidAPI = new MediaEngine(context);
    }

    /**
     * Returns -1 when video already runs, the address is null or not dotted IPv4, or the status
     * check fails. Otherwise it records the send and receive flags, configures the engine, starts
     * it and returns 0. The flags are stored first because startVideoE reads them to decide which
     * surfaces to show.
     */
    public int startVideoConnect(String iPadd, boolean enableVideoRecv, boolean enableVideoSend, int width, int height, int port)
    {
        if (isVideoRunning || (null == iPadd)) {
            return -1;
        }
        if (false == isIpAddress(iPadd)) {
            return -1;
        }
        if (!KNXControl.getInstance().getLogStatus()) {
            return -1;
        }
        this.enableVideoReceive = enableVideoRecv;
        this.enableVideoSend = enableVideoSend;
        initEngine(iPadd, enableVideoRecv,enableVideoSend, width, height, port);
        startVideoE();
        return 0;
    }

    private int stopVideoConnect()
    {
        if (!isVideoRunning) {
            return -1;
        }
        if (!KNXControl.getInstance().getLogStatus()) {
            return -1;
        }
        stopVideoE();
        return 0;
    }

    /**
     * Sets only the audio ports and the peer on an engine that setLMISEngine has already created.
     * Returns -1 when voice is running or the address fails the same checks as for video.
     */
    public int startVoiceConnect(String ipaddress)
    {
        if (isVoiceRunning || null == ipaddress) {
            return -1;
        }
        if (false == isIpAddress(ipaddress)) {
            return -1;
        }
        if (!KNXControl.getInstance().getLogStatus()) {
            return -1;
        }

        // Voice uses its own ports and the given address as the peer.
        vieAndroidAPI.setAudioRxPort(VOICE_RECV_PORT);
        vieAndroidAPI.setAudioTxPort(VOICE_SEND_PORT);
        vieAndroidAPI.setRemoteIp(ipaddress);
        startVoiceE();

        return 0;
    }

    private int stopVoiceConnectl()
    {
        if(!isVoiceRunning)
        {
            return -1;
        }
        if(!KNXControl.getInstance().getLogStatus())
        {
            return -1;
        }
        stopVoiceE();
        return 0;
    }

    /**
     * Video uses the caller's port for both receive and send, plus the fixed voice ports for
     * audio. The caller supplies the frame width and height; the other setVideoInfo arguments are
     * constants.
     */
    private int initEngine(String remoteIP, boolean enableVideoRecv, boolean enableVideoSend, int vw, int vh, int vport) {
        if (remoteIP == null) {
            return -1;
        }

        if (false == isIpAddress(remoteIP)) {
            return -1;
        }
        if (!KNXControl.getInstance().getLogStatus()) {
            return -1;
        }

        vieAndroidAPI.setVideoRxPort(vport);
        vieAndroidAPI.setVideoTxPort(vport);
        vieAndroidAPI.setVideoInfo(0, 800, 1500, vw, vh, 20);
        vieAndroidAPI.setSendVideo(enableVideoSend);
        vieAndroidAPI.setReceiveVideo(enableVideoRecv);
        vieAndroidAPI.setAudio(true);
        vieAndroidAPI.setAudioRxPort(VOICE_RECV_PORT);
        vieAndroidAPI.setAudioTxPort(VOICE_SEND_PORT);
        vieAndroidAPI.setSpeaker(true);
        vieAndroidAPI.setAudioCodec(0);
        vieAndroidAPI.setAgc(true);
        vieAndroidAPI.setNs(true);
        vieAndroidAPI.setEc(true);
        vieAndroidAPI.setRemoteIp(remoteIP);
        return 0;
    }

    /**
     * The surfaces are fetched only after the engine starts. Each surface is added to its layout
     * only if that direction is enabled and a layout was supplied. The running flag is set last,
     * so an early return leaves video marked as stopped.
     */
    private void startVideoE() {
        if (!KNXControl.getInstance().getLogStatus()) {
            return;
        }
        vieAndroidAPI.startVideoE();
        LocalSurface = vieAndroidAPI.getLocalSurfaceView();
        if (enableVideoSend) {
            if (null != localSurfaceLayout) {
                localSurfaceLayout.addView(LocalSurface);
            }
        }
        RemoteSurface = vieAndroidAPI.getRemoteSurfaceView();
        if (enableVideoReceive) {
            if (null != remoteSurfaceLayout) {
                remoteSurfaceLayout.addView(RemoteSurface);
            }
        }
        isVideoRunning = true;
    }

    /**
     * Views are removed while the engine still returns them. The engine is stopped afterwards and
     * the cached surfaces are dropped.
     */
    private void stopVideoE() {
        if (!KNXControl.getInstance().getLogStatus()) {
            return;
        }
        clearViews();
        vieAndroidAPI.stopVideoE();
        LocalSurface = null;
        RemoteSurface = null;
        isVideoRunning = false;
    }

    private void clearViews() {
        SurfaceView remoteView = vieAndroidAPI.getRemoteSurfaceView();
        if (remoteView != null && remoteSurfaceLayout != null) {
            remoteSurfaceLayout.removeView(remoteView);
        }
        SurfaceView localView = vieAndroidAPI.getLocalSurfaceView();
        if (localView != null && localSurfaceLayout != null) {
            localSurfaceLayout.removeView(localView);
        }
    }

    private void startVoiceE() {
        vieAndroidAPI.startVoiceE();
        isVoiceRunning = true;
    }

    private void stopVoiceE() {
        vieAndroidAPI.stopVoiceE();
        isVoiceRunning = false;
    }

    private boolean isIpAddress(String remoteIP) {

        int retIndex = remoteIP.indexOf('.');
        int thisIndex = 0;
        int nextIndex = 0;
        int ipNum = 0;
        int ip = 0;

        while (thisIndex < remoteIP.length()) {
            if (retIndex == -1) {
                retIndex = remoteIP.length();
            }
            try {
                ip = Integer.parseInt(remoteIP.substring(thisIndex, retIndex));
            } catch (NumberFormatException e) {
                return false;
            }

            if (ip > 255 || ip < 0) {
                return false;
            }
            ipNum += 1;
            thisIndex = retIndex + 1;
            nextIndex = remoteIP.indexOf('.', thisIndex);
            retIndex = nextIndex;
        }

        if (ipNum != 4) {
            return false;
        }

        return true;
    }

    public boolean isVideoRunning() {
        return isVideoRunning;
    }

    public boolean isVoiceRunning() {
        return isVoiceRunning;
    }

    /**
     * Releases the engine if one was created; the field keeps its reference.
     */
    public void dispose() {
        if (!KNXControl.getInstance().getLogStatus()) {
            return;
        }

        if (null != vieAndroidAPI) {
            vieAndroidAPI.dispose();
        }
    }

    /**
     * Video is stopped before voice. Each private stop method also returns -1 when its session is
     * not running.
     */
    public void stopConnect() {
        if (!KNXControl.getInstance().getLogStatus()) {
            return;
        }
        if (isVideoRunning()) {
            stopVideoConnect();
            isDisOver = true;
        }
        if (isVoiceRunning()) {
            stopVoiceConnectl();
            isDisOver = true;
        }
        if (isDisOver) {
            isDisOver = false;
        }
    }
}
