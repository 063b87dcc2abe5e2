// Stand-in for the Ezviz open SDK (com.videogo.openapi.bean): a push message and its type
// (1 alarm, 99 transfer).
package com.videogo.openapi.bean;

public class EZPushBaseMessage {

    private final int mMessageType;

    public EZPushBaseMessage(int messageType) {
        mMessageType = messageType;
    }

    public int getMessageType() {
        return mMessageType;
    }
}
