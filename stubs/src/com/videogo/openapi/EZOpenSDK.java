// Stand-in for the Ezviz open SDK (com.videogo.openapi): no camera cloud is rebuilt. It keeps the
// access token (setAccessToken, or the system property "ezviz.token" read by initLib) and reads
// the camera lists, when asked, from the system properties "ezviz.devices" (own) and
// "ezviz.shared.devices" (shared): "SERIAL:cameraNo:status,..." with status 1 = online; it keeps
// each camera's video level and pan/tilt direction (turning).
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants.EZVideoLevel;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZPushBaseMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EZOpenSDK {

    /** A code the app's callers answer with the camera service login. */
    static final int ERROR_NO_TOKEN = 110002;
    /** A code the app's callers show as "device not there / not online". */
    static final int ERROR_DEVICE_OFFLINE = 400901;

    private static EZOpenSDK sInstance;

    private final EZAccessToken mToken = new EZAccessToken();
    /** Video level set per "serial:cameraNo"; a camera starts in HD. */
    private final Map<String, EZVideoLevel> mLevels = new HashMap<String, EZVideoLevel>();
    /** Pan/tilt direction per "serial:cameraNo" from a START until its STOP. */
    private final Map<String, EZConstants.EZPTZCommand> mTurning = new ConcurrentHashMap<String, EZConstants.EZPTZCommand>();

    public static synchronized boolean initLib(Application application, String appKey) {
        if (sInstance == null) {
            sInstance = new EZOpenSDK();
            sInstance.setAccessToken(System.getProperty("ezviz.token", ""));
        }
        return true;
    }

    /** null until initLib has run. */
    public static EZOpenSDK getInstance() {
        return sInstance;
    }

    public EZAccessToken getEZAccessToken() {
        return mToken;
    }

    public void setAccessToken(String accessToken) {
        mToken.setAccessToken(accessToken);
    }

    public void logout() {
        mToken.setAccessToken("");
    }

    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        return page(devices(false), pageIndex, pageSize);
    }

    public List<EZDeviceInfo> getSharedDeviceList(int pageIndex, int pageSize) throws BaseException {
        return page(devices(true), pageIndex, pageSize);
    }

    /**
     * cameraNo is dropped in this stub, so a player only checks that the device is online and any
     * camera number plays; the SDK plays the given camera's channel.
     */
    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, null);
    }

    public EZPlayer createPlayerWithUrl(String url) {
        return new EZPlayer(this, null, url);
    }

    /** The player stops; it has nothing else to free. */
    public void releasePlayer(EZPlayer player) {
        player.stopRealPlay();
    }

    /**
     * speed is ignored here and only the direction is kept until STOP; the SDK turns the camera at
     * that speed.
     */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
            EZConstants.EZPTZAction action, int speed) throws BaseException {
        checkOnline(deviceSerial);
        if (action == EZConstants.EZPTZAction.EZPTZActionSTART) {
            mTurning.put(deviceSerial + ":" + cameraNo, command);
        } else {
            mTurning.remove(deviceSerial + ":" + cameraNo);
        }
        return true;
    }

    /** The direction a camera is turning in (null: still), for runs and tests to read. */
    public EZConstants.EZPTZCommand turning(String deviceSerial, int cameraNo) {
        return mTurning.get(deviceSerial + ":" + cameraNo);
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        checkOnline(deviceSerial);
        mLevels.put(deviceSerial + ":" + cameraNo, EZVideoLevel.values()[videoLevel]);
        return true;
    }

    /** There is no push channel here, so no message is recognised. */
    public EZPushBaseMessage parsePushMessage(String message) {
        return null;
    }

    /** Throws unless there is an access token and the device is in a list and online. */
    void checkOnline(String deviceSerial) throws BaseException {
        List<EZDeviceInfo> all = devices(false);
        all.addAll(devices(true));
        for (EZDeviceInfo device : all) {
            if (device.getDeviceSerial().equals(deviceSerial) && device.getStatus() == 1) {
                return;
            }
        }
        throw new BaseException("device not online", ERROR_DEVICE_OFFLINE);
    }

    /** The devices a setting lists, each camera entry joined to its device. */
    private List<EZDeviceInfo> devices(boolean shared) throws BaseException {
        if (mToken.getAccessToken().length() == 0) {
            throw new BaseException("no access token", ERROR_NO_TOKEN);
        }
        Map<String, EZDeviceInfo> devices = new LinkedHashMap<String, EZDeviceInfo>();
        for (String entry : System.getProperty(shared ? "ezviz.shared.devices" : "ezviz.devices", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length != 3) {
                continue;
            }
            String serial = parts[0];
            int cameraNo = Integer.parseInt(parts[1]);
            EZDeviceInfo device = devices.get(serial);
            if (device == null) {
                device = new EZDeviceInfo(serial, Integer.parseInt(parts[2]));
                devices.put(serial, device);
            }
            EZVideoLevel level = mLevels.get(serial + ":" + cameraNo);
            device.getCameraInfoList().add(new EZCameraInfo(serial, cameraNo,
                    level == null ? EZVideoLevel.VIDEO_LEVEL_HD : level, shared ? 1 : 0));
        }
        return new ArrayList<EZDeviceInfo>(devices.values());
    }

    private static List<EZDeviceInfo> page(List<EZDeviceInfo> devices, int pageIndex, int pageSize) {
        int from = Math.min(pageIndex * pageSize, devices.size());
        return new ArrayList<EZDeviceInfo>(devices.subList(from, Math.min(from + pageSize, devices.size())));
    }
}
