// Stand-in for the Ezviz SDK demo's DataManager (com.videogo.ui.util): the verify code entered for
// each encrypted device serial, while the app runs.
package com.videogo.ui.util;

import java.util.HashMap;
import java.util.Map;

public class DataManager {

    private static final DataManager sInstance = new DataManager();

    private final Map<String, String> mVerifyCodes = new HashMap<String, String>();

    public static DataManager getInstance() {
        return sInstance;
    }

    /** null forgets the code. */
    public synchronized void setDeviceSerialVerifyCode(String deviceSerial, String verifyCode) {
        if (verifyCode == null) {
            mVerifyCodes.remove(deviceSerial);
        } else {
            mVerifyCodes.put(deviceSerial, verifyCode);
        }
    }

    public synchronized String getDeviceSerialVerifyCode(String deviceSerial) {
        return mVerifyCodes.get(deviceSerial);
    }
}
