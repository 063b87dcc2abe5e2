// Stand-in for the Ezviz open SDK (com.videogo.openapi.bean): a transfer push message (type 99).
package com.videogo.openapi.bean;

public class EZPushTransferMessage extends EZPushBaseMessage {

    public EZPushTransferMessage() {
        super(99);
    }

    @Override
    public String toString() {
        return "EZPushTransferMessage";
    }
}
