/*
 * Carries an error code from any thread to the thread that called load, where a Handler shows it
 * as a toast; load must run before setErrorCode, and empty or null codes show nothing.
 */
package com.d3a.defs;

import android.os.Handler;
import android.os.Message;

public class ThreadChanger {

    private String errorcode;
    private Handler handler;

    public void load() {
        errorcode = "";
        handler = new Handler() {
            public void handleMessage(Message msg) {
                showErrorCode();
            }
        };

    }

    public void setErrorCode(String code) {
        errorcode = code;
        handler.sendEmptyMessage(0);
    }

    private void showErrorCode() {
        if (errorcode == null || errorcode.length() == 0) {
            return;
        }

        Defs.toast(Defs.errorCodeString(errorcode));
    }
}
