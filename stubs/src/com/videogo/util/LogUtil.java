// Stand-in for the Ezviz open SDK (com.videogo.util): the SDK's logging, handed on to
// android.util.Log.
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }

    public static void infoLog(String tag, String message) {
        Log.i(tag, message);
    }
}
