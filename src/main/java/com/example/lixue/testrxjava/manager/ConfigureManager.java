/*
 * Holds the network settings for talking to the outdoor station: a fixed port for each link type,
 * plus the station address and device name, which are mirrored in the app's default
 * SharedPreferences. init() must run once the application context exists, so that stored values
 * replace the built-in defaults. The two setters update the static field first, then persist the
 * value and ask the application to restart its service.
 */
package com.example.lixue.testrxjava.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytezo.MyApp;

import org.jetbrains.annotations.Contract;

public class ConfigureManager {
    public static final String KEY_IP = "IP";
    public static final String KEY_DEVICE_NAME = "DOOR_NUMBER";
    public static int monitorPort = 59993;
    public static int monitorVideoUDPPort = 39995;
    public static int callPort = 59992;
    public static int callVideoUDPPort = 39994;
    public static int loginPort = 60002;
    public static int settingPort = 59991;
    public static int missedCallPort = 49994;
    private static String deviceName = "0101020101";
    public static String ip = "10.1.0.11";

    public static void init() {
        ip = getValue(KEY_IP, ip);
        deviceName = getValue(KEY_DEVICE_NAME, deviceName);
    }

    /**
     * Opens the default preferences on every call; defaultValue comes back when the key was never
     * stored.
     */
    public static String getValue(String key, String defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.context());
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void setValue( String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.context());
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // service restart below already reads the new value.
        sharedPreferences.edit().putString(key, value).apply();
        MyApp.getInstance().restartSmartService();
    }

    @Contract(pure = true)
    public static String getDeviceName() {
        return deviceName;
    }

    @Contract(pure = true)
    public static String getIP(){
        return ip;
    }

    /**
     * The field changes before setValue, so getDeviceName() returns the new name by the time the
     * restart is requested.
     */
    public static void setDeviceName(String deviceName) {
        ConfigureManager.deviceName = deviceName;
        setValue(KEY_DEVICE_NAME,deviceName);
    }
    public static void setOutDoorIP(String ip){
        ConfigureManager.ip = ip;
        setValue(KEY_IP,ip);
    }
}
