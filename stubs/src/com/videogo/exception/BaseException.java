// Stand-in for the Ezviz open SDK (com.videogo.exception): the checked error of SDK calls, with
// the SDK's error code.
package com.videogo.exception;

public class BaseException extends Exception {

    private final int mErrorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
